/*
 * Drives the app from a test. It builds the activity, encodes one method call with StandardCodec
 * and hands it to the activity's flutterJNI. It then pumps the main looper until an answer arrives
 * and decodes it. System properties choose the channel, the method and the JSON arguments, and
 * fromJson turns the JSON into the maps, lists and scalars the codec writes.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.carritech.sk_smart_media.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The start command (see README): launches MainActivity under Robolectric, sends one method call
 * (-Dchannel, -Dmethod, -Dargs as JSON) through the engine stand-in's Dart side and prints the
 * answer. Its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Installed before the activity is built, so its setup already finds it.
        keystore.AndroidKeyStoreStandIn.install();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String channel = System.getProperty("channel", "sksm/clip");
        String method = System.getProperty("method", "");
        // The default "null" parses to JSONObject.NULL, which fromJson turns into a null argument.
        Object args = fromJson(new JSONTokener(System.getProperty("args", "null")).nextValue());
        System.out.println(channel + " " + method + " -> " + call(activity, channel, method, args));
    }

    /** Sends a call as Dart would and waits for the answer, as text. */
    static String call(MainActivity activity, String channel, String method, Object args) throws InterruptedException {
        int id = activity.flutterJNI.sendToApp(channel, StandardCodec.INSTANCE.encodeMethodCall(new MultiValue(method, args)));
        // Each round idles the main looper so that work posted to it runs; 6000 rounds with 10 ms
        // sleeps give up after at least a minute.
        for (int i = 0; i < 6000 && !activity.flutterJNI.hasAnswer(id); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (!activity.flutterJNI.hasAnswer(id)) {
            return "no answer";
        }
        ByteBuffer answer = activity.flutterJNI.answerFor(id);
        if (answer == null) {
            return "not implemented";
        }
        try {
            // An error envelope surfaces as an IllegalStateException carrying "code: message",
            // which becomes the error text.
            return "success: " + StandardCodec.INSTANCE.decodeEnvelope(answer);
        } catch (IllegalStateException e) {
            return "error: " + e.getMessage();
        }
    }

    private static Object fromJson(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(fromJson(((JSONArray) json).get(i)));
            }
            return list;
        }
        // JSONObject.NULL becomes null, and strings, numbers and booleans pass through as the
        // tokener produced them. Object keys land in a HashMap, so their order is not kept.
        return json == JSONObject.NULL ? null : json;
    }
}
