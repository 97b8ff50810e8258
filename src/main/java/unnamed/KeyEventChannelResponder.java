/*
 * A responder that sends key events on "flutter/keydata" and reports handled only when Dart's
 * reply decodes to true. Unlike KeyEventChannel, it sends the raw action code instead of "keyup"
 * or "keydown".
 */
package unnamed;

import android.view.KeyEvent;

import java.util.Map;

/** "flutter/keydata": each key event as a map; Dart answers true when it handled it. */
public final class KeyEventChannelResponder implements KeyResponder {
    private final Messenger messenger;

    public KeyEventChannelResponder(Messenger messenger) {
        this.messenger = messenger;
    }

    @Override
    public void handleEvent(KeyEvent event, ResponseCallback callback) {
        final var codec = StandardCodec.INSTANCE;
        final var data = Map.of("action", event.getAction(), "scanCode", event.getScanCode(), "keyCode", event.getKeyCode(), "character", event.getUnicodeChar());
        // Only a decoded Boolean.TRUE counts as handled; null or any other value means unhandled.
        messenger.send("flutter/keydata", codec.encodeMessage(data), reply -> callback.onKeyEventHandled(Boolean.TRUE.equals(codec.decodeMessage(reply))));
    }
}
