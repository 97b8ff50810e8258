/*
 * Runs one method call's work on the executing thread and posts the reply to a main Handler taken
 * from its owner, so the result is answered on that handler's thread. Kind 7 takes uri, time and
 * output from the call to extract a frame; any other kind runs the stored Callable with the
 * Handler found in the MultiTaskHandler's payload.
 */
package unnamed;

import android.net.Uri;
import android.os.Handler;

import java.util.concurrent.Callable;

/**
 * Work run off the main thread and answered on it. Kind 7: "still" (second) for the clip handler
 * (first); "time" is in seconds. Kind 21: the Callable in first; second is its MultiTaskHandler.
 */
public final class BackgroundTask implements Runnable {
    private final Object first;
    private final Object second;
    private final CallResult result;
    private final int kind;

    public BackgroundTask(Object first, Object second, CallResult result, int kind) {
        this.first = first;
        this.second = second;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Only 7 is tested, so any other kind takes the Callable branch, not just 21.
        if (kind == 7) {
            MultiRoleHandler owner = (MultiRoleHandler) first;
            MultiValue call = (MultiValue) second;
            answer((Handler) owner.primary, result, () -> owner.extractVideoFrame(
                    Uri.parse((String) call.argument("uri")),
                    ((Number) call.argument("time")).doubleValue(),
                    (String) call.argument("output")));
        } else {
            answer((Handler) ((MultiTaskHandler) second).payload, result, (Callable<?>) first);
        }
    }

    /** Runs work, then answers its value on main, or "error" with the message of what it threw. */
    public static void answer(Handler main, CallResult result, Callable<?> work) {
        // Catching Throwable, not just Exception, means errors such as OutOfMemoryError still
        // produce a reply, whose message may be null.
        try {
            Object value = work.call();
            main.post(() -> result.success(value));
        } catch (Throwable e) {
            main.post(() -> result.error("error", e.getMessage(), null));
        }
    }
}
