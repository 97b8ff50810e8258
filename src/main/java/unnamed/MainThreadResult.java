/*
 * Decorates a CallResult so success, error and notImplemented are all forwarded by posting to the
 * main looper.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/** A call's result answered on the main thread, whichever thread the job ends on. */
public final class MainThreadResult implements CallResult {
    /**
     * Bound to the main looper at construction; posts run after the current main-thread message
     * even when called from the main thread, and in the order they were posted.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CallResult result;

    public MainThreadResult(CallResult result) {
        this.result = result;
    }

    @Override
    public void success(Object value) {
        handler.post(() -> result.success(value));
    }

    @Override
    public void error(String code, String message, Object details) {
        handler.post(() -> result.error(code, message, details));
    }

    @Override
    public void notImplemented() {
        handler.post(result::notImplemented);
    }
}
