/*
 * An Executor over an ExecutorService; release passes the service to the releaser instead of
 * shutting it down here.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/** Runs load work on the service's thread; release hands the service to the releaser. */
public final class LoaderExecutor implements Executor {
    private final ExecutorService service;
    private final MultiRoleCallback releaser;

    public LoaderExecutor(ExecutorService service, MultiRoleCallback releaser) {
        this.service = service;
        this.releaser = releaser;
    }

    @Override
    public void execute(Runnable command) {
        service.execute(command);
    }

    /**
     * With the kind-17 releaser this calls shutdown: queued tasks still run, but later execute
     * calls are rejected.
     */
    public void release() {
        releaser.accept(service);
    }
}
