/*
 * Adapts an Android Handler to Executor: each task is queued on the handler's looper thread and
 * runs later, never inline on the calling thread.
 */
package unnamed;

import android.os.Handler;

import java.util.concurrent.Executor;

/** Runs tasks by posting them to the handler. The kind argument is 0, the only kind. */
public final class HandlerExecutor implements Executor {
    private final Handler handler;

    public HandlerExecutor(int kind, Handler handler) {
        this.handler = handler;
    }

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
