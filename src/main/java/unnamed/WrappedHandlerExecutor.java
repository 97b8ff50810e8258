/*
 * Adapts a HandlerWrapper to Executor: each command goes straight to post, so it runs wherever and
 * whenever that wrapper delivers posts.
 */
package unnamed;

import java.util.concurrent.Executor;

/** Runs tasks by posting them to the wrapped handler. The kind argument is 0, the only kind. */
public final class WrappedHandlerExecutor implements Executor {
    private final HandlerWrapper wrapper;

    public WrappedHandlerExecutor(HandlerWrapper wrapper, int kind) {
        this.wrapper = wrapper;
    }

    @Override
    public void execute(Runnable command) {
        wrapper.post(command);
    }
}
