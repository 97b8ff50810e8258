/*
 * Starts the Flutter host activity under Robolectric and sends method calls through AppStart.call,
 * checking the text answers. An unknown method and a channel with no handler both answer "not
 * implemented", while a reverse on a clip that doesn't exist comes back as an error.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.carritech.sk_smart_media.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void clipChannelAnswersThroughTheEngine() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("not implemented", AppStart.call(activity, "sksm/clip", "nope", null));
        Map<String, Object> args = new HashMap<>();
        args.put("uri", "file:///none.mp4");
        // Only the uri is given, and it names no file, so the engine's answer has to be an error.
        String answer = AppStart.call(activity, "sksm/clip", "reverse", args);
        assertTrue(answer, answer.startsWith("error: error"));
        // A channel nobody registered answers with nothing.
        assertEquals("not implemented", AppStart.call(activity, "nobody", "x", null));
    }
}
