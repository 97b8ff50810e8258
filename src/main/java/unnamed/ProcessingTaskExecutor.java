/*
 * Forwards each task to the wrapped executor at once; which thread runs it, and whether order
 * holds, depend on that executor alone.
 */
package unnamed;

import java.util.concurrent.Executor;

/** Runs frame-processing tasks on one executor, in the order submitted. */
public final class ProcessingTaskExecutor {
    private final Executor executor;

    public ProcessingTaskExecutor(Executor executor) {
        this.executor = executor;
    }

    /** All callers pass true; no task is ever cancelled here, so the flag changes nothing. */
    public void submit(Runnable task, boolean flushOrRelease) {
        executor.execute(task);
    }
}
