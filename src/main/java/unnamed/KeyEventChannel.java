/*
 * Sends each key event to Dart on "flutter/keyevent" as a standard-codec map and turns Dart's
 * reply into a boolean for the callback. The callback runs later, when Dart answers, not during
 * sendKeyEvent.
 */
package unnamed;

import android.view.KeyEvent;

import java.util.Map;

/** "flutter/keyevent": each key event as a map; Dart answers a map whose "handled" is true when it handled it. */
public final class KeyEventChannel {
    private final Messenger messenger;

    public KeyEventChannel(Messenger messenger) {
        this.messenger = messenger;
    }

    public void sendKeyEvent(KeyEvent event, ResponseCallback callback) {
        final var codec = StandardCodec.INSTANCE;
        // Any action other than ACTION_UP is sent as "keydown"; Map.of rejects null values, and
        // all of these values are strings or boxed ints.
        final var message = Map.of("type", event.getAction() == KeyEvent.ACTION_UP ? "keyup" : "keydown", "keymap", "android",
                "keyCode", event.getKeyCode(), "scanCode", event.getScanCode(), "metaState", event.getMetaState(), "codePoint", event.getUnicodeChar());
        messenger.send("flutter/keyevent", codec.encodeMessage(message), reply -> {
            final var answer = codec.decodeMessage(reply);
            // A reply that does not decode to a map, or whose "handled" is missing or not TRUE, is
            // reported as unhandled.
            callback.onKeyEventHandled(answer instanceof Map && Boolean.TRUE.equals(((Map<?, ?>) answer).get("handled")));
        });
    }
}
