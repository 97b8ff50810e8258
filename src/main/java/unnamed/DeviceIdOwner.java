/*
 * Subclasses implement onDeviceIdChanged. The clock and looper are fixed at construction for
 * making handlers on that looper.
 */
package unnamed;

import android.os.Looper;

/** Is told each new device id of a context, on its looper, through a handler from its clock. */
public abstract class DeviceIdOwner {
    public final Clock clock;
    public final Looper looper;

    protected DeviceIdOwner(Clock clock, Looper looper) {
        this.clock = clock;
        this.looper = looper;
    }

    public abstract void onDeviceIdChanged(int deviceId);
}
