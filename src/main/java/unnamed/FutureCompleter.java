/*
 * Owns one PendingFuture, built with a reference back to this completer, and completes it through
 * set; the cancellation future is created at the same time.
 */
package unnamed;

/** Completes its future; cancellationFuture fires if the future is cancelled first. */
public final class FutureCompleter {
    public final PendingFuture future = new PendingFuture(this);
    public final CancellationFuture cancellationFuture = new CancellationFuture();

    public void set(Object value) {
        future.complete(value);
    }
}
