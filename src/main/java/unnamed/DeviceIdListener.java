/*
 * Each id is passed on unchanged. The handler's extra slot must hold a DeviceIdOwner, or the cast
 * in accept throws.
 */
package unnamed;

import java.util.function.IntConsumer;

/** Passes each new device id to the handler's owner. */
public final class DeviceIdListener implements IntConsumer {
    private final MultiRoleHandler handler;

    public DeviceIdListener(MultiRoleHandler handler) {
        this.handler = handler;
    }

    @Override
    public void accept(int deviceId) {
        ((DeviceIdOwner) handler.extra).onDeviceIdChanged(deviceId);
    }
}
