/*
 * Answers the keyboard state method channel; it registers itself as the handler while being built,
 * so it receives calls from construction on.
 */
package unnamed;

import java.util.HashMap;

/** "flutter/keyboard": no pressed keys are tracked, so "getKeyboardState" answers an empty map. */
public final class KeyboardChannel implements CallHandler {
    public MultiRoleHandler handler;

    public KeyboardChannel(Messenger messenger) {
        // The PlatformChannel is not kept; only the messenger's handler registration keeps the
        // channel alive.
        new PlatformChannel(messenger, "flutter/keyboard", 1).setHandler(this);
    }

    @Override
    public void onMethodCall(MultiValue call, CallResult result) {
        // call.first holds the method name; every other method answers notImplemented.
        if (call.first.equals("getKeyboardState")) {
            result.success(new HashMap<>());
        } else {
            result.notImplemented();
        }
    }
}
