/*
 * Each call makes a new Handler on the given looper with the callback and wraps it.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/** Creates the handlers of a DeviceIdOwner. */
public final class Clock {
    public HandlerWrapper createHandler(Looper looper, Handler.Callback callback) {
        return new HandlerWrapper(new Handler(looper, callback));
    }
}
