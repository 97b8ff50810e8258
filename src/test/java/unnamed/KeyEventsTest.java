/*
 * Checks, under Robolectric, how the activity's Flutter view routes a key press. Each down event
 * is first offered to the Dart side. Only when Dart reports it unhandled does the event edit the
 * focused text field, fire the field's editor action, or fall through to the view's key listener.
 * setUp builds the activity, opens an input connection with a Done action and makes Dart handle
 * nothing, and the test then changes Dart's answers with dartHandles.
 */
package unnamed;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;

import android.text.Selection;
import android.view.KeyEvent;
import android.view.inputmethod.*;
import com.carritech.sk_smart_media.MainActivity;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = KeyEventsTest.AcceptingText.class)
public class KeyEventsTest {
    // Robolectric starts no IME, so the manager would never accept text.
    @Implements(InputMethodManager.class)
    public static class AcceptingText extends ShadowInputMethodManager {
        @Implementation protected boolean isAcceptingText() { return true; }
    }

    private MainActivity a;
    private InputConnectionAdaptor input;
    private int redispatched;

    @Before
    public void setUp() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.flutterView.requestFocus();
        // Counts each event that falls through; the counter stays positive, so the listener
        // returns false and leaves the event unconsumed.
        a.flutterView.setOnKeyListener((v, code, event) -> ++redispatched < 0);
        var info = new EditorInfo();
        info.imeOptions = EditorInfo.IME_ACTION_DONE;
        // Opening the connection is what sets lastInputConnection, which the next line reads.
        a.flutterView.onCreateInputConnection(info);
        input = a.flutterView.textInputPlugin.lastInputConnection;
        dartHandles(false, false);
    }

    /**
     * The key-event channel gets a map with the handled flag, and every other channel gets a bare
     * boolean.
     */
    private void dartHandles(boolean keyData, boolean keyEvent) {
        a.flutterJNI.dartHandler = (channel, message) -> StandardCodec.INSTANCE.encodeMessage(
                channel.equals("flutter/keyevent") ? Map.of("handled", keyEvent) : keyData);
    }

    private void press(int keyCode) {
        a.flutterView.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, keyCode));
    }

    private List<Integer> selection() {
        return List.of(Selection.getSelectionStart(input.editable), Selection.getSelectionEnd(input.editable));
    }

    @Test
    public void keysNoResponderHandlesEditTheField() {
        press(KEYCODE_H);
        press(KEYCODE_I);
        assertEquals("hi", input.editable.toString());
        assertEquals(List.of(2, 2), selection());
        press(KEYCODE_DPAD_LEFT);
        assertEquals(List.of(1, 1), selection());
        press(KEYCODE_ENTER);
        // Enter makes the app send a textinput method call to Dart whose decoded second part is
        // the Done action, and the key is not passed on to the listener.
        var sent = a.flutterJNI.sent.get(a.flutterJNI.sent.size() - 1);
        assertEquals("flutter/textinput", sent[0]);
        assertEquals(EditorInfo.IME_ACTION_DONE, StandardCodec.INSTANCE.decodeMethodCall((java.nio.ByteBuffer) sent[1]).second);
        assertEquals(0, redispatched);
        // Shift neither types nor acts on the field, so it is the first key to reach the listener.
        press(KEYCODE_SHIFT_LEFT);
        assertEquals(1, redispatched);
        // With either responder handling it, nothing is inserted.
        dartHandles(true, false);
        press(KEYCODE_A);
        dartHandles(false, true);
        press(KEYCODE_A);
        assertEquals("hi", input.editable.toString());
        assertEquals(1, redispatched);
    }
}
