/*
 * addListener runs the listener on the executor however this future completes: normally,
 * exceptionally or by cancellation.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

/** Completes when a PendingFuture is cancelled. */
public final class CancellationFuture extends CompletableFuture<Void> {
    public void addListener(Runnable listener, Executor executor) {
        whenCompleteAsync((value, error) -> listener.run(), executor);
    }
}
