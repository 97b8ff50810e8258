/*
 * Sends a finished job's value to the result of the PendingCall in runner.extra, and any failure
 * to runner.onError.
 */
package unnamed;

/** Answers a cipher job of the runner (kind 0 write, 1 read, 2 readAll) through its pending call. */
public final class ResultForwarder implements ResultCallback {
    public final MultiRoleHandler runner;
    public final int kind;

    public ResultForwarder(MultiRoleHandler runner, int kind) {
        this.runner = runner;
        this.kind = kind;
    }

    @Override
    public void onSuccess(Object result) {
        ((PendingCall) runner.extra).result.success(result);
    }

    @Override
    public void onError(Exception e) {
        runner.onError(e);
    }
}
