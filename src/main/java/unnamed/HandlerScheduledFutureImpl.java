/*
 * A Runnable posted to handler that completes the future of the completer placed in completerRef
 * with the callable's result, or with its exception. Whoever creates it must set completerRef
 * before it runs, or the run does nothing.
 */
package unnamed;

import android.os.Handler;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/** Work posted to handler: completes the kept completer's future with the callable's answer. */
public final class HandlerScheduledFutureImpl implements Runnable {
    public final AtomicReference<FutureCompleter> completerRef = new AtomicReference<>();
    public final Handler handler;
    private final Callable<?> callable;

    public HandlerScheduledFutureImpl(Handler handler, Callable<?> callable) {
        this.handler = handler;
        this.callable = callable;
    }

    @Override
    public void run() {
        // getAndSet(null) takes the completer at most once, so a repeated run, or a run after the
        // reference was cleared, does nothing.
        final var completer = completerRef.getAndSet(null);
        if (completer != null) {
            try {
                completer.set(callable.call());
            } catch (Exception e) {
                // Exceptions from the callable complete the future exceptionally instead of
                // escaping onto the handler's thread; Errors are not caught.
                completer.future.completeExceptionally(e);
            }
        }
    }
}
