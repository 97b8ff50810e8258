/*
 * Future whose successful cancel also completes the completer's cancellationFuture with null. A
 * future already completed or cancelled makes cancel return false and signals nothing.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;

/** The future a FutureCompleter completes. */
public final class PendingFuture extends CompletableFuture<Object> {
    private final FutureCompleter completer;

    PendingFuture(FutureCompleter completer) {
        this.completer = completer;
    }

    @Override
    public boolean cancel(boolean mayInterrupt) {
        final var cancelled = super.cancel(mayInterrupt);
        if (cancelled) {
            completer.cancellationFuture.complete(null);
        }
        return cancelled;
    }
}
