/*
 * Static helper for Handlers: the callback runs on the thread of whichever looper is picked here.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public final class PlatformUtil {
    public static final String tag = "PlatformUtil";

    private PlatformUtil() {
    }

    /** A handler on the calling thread's looper, or on the main looper when it has none. */
    public static Handler createHandler(Handler.Callback callback) {
        final var looper = Looper.myLooper();
        return new Handler(looper != null ? looper : Looper.getMainLooper(), callback);
    }
}
