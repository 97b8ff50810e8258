/*
 * Tests Flutter channel handlers over the activity's messenger and its FlutterJNI, whose sent list
 * records what goes to Dart, whose dartHandler answers as Dart, and whose sendToApp injects
 * messages into the app. The event channel test follows a stream through listen, send and cancel;
 * the message channel test covers replies in both directions; the last test checks semantics
 * action dispatch and the default engine names.
 */
package unnamed;

import static org.junit.Assert.*;

import com.carritech.sk_smart_media.MainActivity;
import io.flutter.embedding.engine.FlutterJNI;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
    private static final StandardCodec CODEC = StandardCodec.INSTANCE;
    private final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final FlutterJNI jni = a.flutterJNI;

    /**
     * Sends a method call on channel "ev" with no arguments and returns the text answer.
     */
    private String eventCall(String method) throws Exception { return AppStart.call(a, "ev", method, null); }

    @Test
    public void eventChannelStreamsThroughTheActiveSinkOnly() throws Exception {
        var calls = new ArrayList<Object>();
        a.dartMessenger.setMessageHandler("ev", new MultiRoleHandler(new PlatformChannel(a.messenger, "ev", 1), new EventStreamHandler() {
            public void onListen(ChannelEventSink sink) { calls.add(sink); }
            public void onCancel() { calls.add("cancel"); }
        }));
        // Cancelling before any listen is an error, and an unknown method is not implemented.
        assertEquals("error: error: No active stream to cancel", eventCall("cancel"));
        assertEquals("not implemented", eventCall("pause"));
        assertEquals("success: null", eventCall("listen"));
        ((ChannelEventSink) calls.get(0)).success(5);
        // The sink's success is encoded as an envelope and sent on "ev".
        var sent = jni.sent.get(0);
        assertEquals("ev", sent[0]);
        assertEquals(5, CODEC.decodeEnvelope((java.nio.ByteBuffer) sent[1]));
        // Listening again cancels the first stream; its sink is cut off.
        eventCall("listen");
        ((ChannelEventSink) calls.get(0)).success(6);
        ((ChannelEventSink) calls.get(2)).endOfStream();
        // The old sink's 6 is never sent; the new sink's end of stream goes out as a null message.
        assertNull(jni.sent.get(1)[1]);
        assertEquals("success: null", eventCall("cancel"));
        // onCancel ran once for the replaced stream and once for the explicit cancel.
        assertEquals(List.of("cancel", "cancel"), List.of(calls.get(1), calls.get(3)));
    }

    @Test
    public void messageChannelDecodesRepliesAndAnswersIncoming() {
        var channel = new MultiRoleHandler(a.messenger, "msg", CODEC, 5);
        // Dart replies with the channel name and the decoded message joined by a colon.
        jni.dartHandler = (name, message) -> CODEC.encodeMessage(name + ":" + CODEC.decodeMessage(message));
        var reply = new ArrayList<>();
        channel.publishEvent("hi", reply::add);
        assertEquals(List.of("msg:hi"), reply);
        channel.setStreamHandler((message, answer) -> answer.reply(message + "!"));
        // An incoming message reaches the handler, whose reply is encoded and handed back to the
        // sender.
        assertEquals("yo!", CODEC.decodeMessage(jni.answerFor(jni.sendToApp("msg", CODEC.encodeMessage("yo")))));
        channel.setStreamHandler(null);
        // With the handler removed, incoming messages get a null answer.
        assertNull(jni.answerFor(jni.sendToApp("msg", CODEC.encodeMessage("yo"))));
    }

    @Test
    public void accessibilityActionAndEngineNames() {
        new MultiRoleHandler(a.dartMessenger, jni).dispatchSemanticsActionWithData(3, AccessibilityAction.SET_TEXT, "abc");
        assertArrayEquals(new Object[]{3, AccessibilityAction.SET_TEXT, "abc"}, jni.semanticsActions.get(0));
        var names = new MultiRoleHandler(null, null, "x");
        // Built with only a name, the handler falls back to these library and asset names.
        assertEquals(List.of("libapp.so", "flutter_assets"), List.of(names.secondary, names.primary));
    }
}
