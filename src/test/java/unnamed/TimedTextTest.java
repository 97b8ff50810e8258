/*
 * Builds a small timed-text tree and checks MultiTaskHandler, which is given style, region and
 * image tables. It must list the distinct begin and end times of the nodes and turn the nodes
 * active at a given time into cues.
 */
package unnamed;

import static org.junit.Assert.*;

import android.graphics.*;
import android.text.*;
import android.text.style.StyleSpan;
import android.util.Base64;
import java.io.ByteArrayOutputStream;
import java.util.*;
import kotlin.jvm.functions.Function0;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class TimedTextTest {
    static final long U = TimedTextNode.UNSET;

    static TimedTextNode text(String text) {
        // A leaf holding only text: no tag, no times, no style, an empty region and no image.
        return new TimedTextNode(null, text, U, U, null, "", null);
    }

    @Test
    public void givesEventTimesAndTheCuesShownAtATime() {
        var png = new ByteArrayOutputStream();
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Arguments run tag, text, begin, end, style, region, image and children; the div spans
        // 500 to 2500, and the paragraphs span 1000 to 3000 and 2000 to 4000.
        var root = new TimedTextNode("body", null, U, U, null, "", null,
                new TimedTextNode("div", null, 500, 2500, null, "pic", "logo"),
                new TimedTextNode("p", null, 1000, 3000, null, "a", null,
                        text("  Hello   big "), new TimedTextNode("span", null, U, U, "cut", "", null, text("gone")), text(" world ")),
                new TimedTextNode("p", null, 2000, 4000, null, "b", null, new TimedTextNode("span", null, U, U, "bold", "", null, text("Bye"))));
        var regions = new HashMap<>(Map.of("pic", new CueRegion(0.1f, 0, 0, 0, 0, 0, 0, 0, 0),
                "a", new CueRegion(0, 0.6f, 0, 0, 0, 0, 0, 0, 0),
                "b", new CueRegion(0.8f, 0, 0, 0, 0, 0, 0, 0, 0)));
        var styles = new HashMap<String, Function0<Object>>(Map.of("cut", RemovedTextSpan::new, "bold", () -> new StyleSpan(Typeface.BOLD)));
        var images = new HashMap<>(Map.of("logo", Base64.encodeToString(png.toByteArray(), 0)));
        var subtitle = new MultiTaskHandler(root, styles, regions, images);

        // Sorted, the times are 500, 1000, 2000, 2500, 3000 and 4000, so there are six and index 5
        // is 4000. The next index for 1000 is 1 because a time equal to the query counts; for 1001
        // it is 2, and past 4000 it is -1.
        assertEquals(List.of(6, 4000L, 1, 2, -1), List.of(subtitle.getEventTimeCount(), subtitle.getEventTime(5), subtitle.getNextEventTimeIndex(1000), subtitle.getNextEventTimeIndex(1001), subtitle.getNextEventTimeIndex(4001)));
        var cues = subtitle.getCues(2000);
        assertEquals(3, cues.size());
        assertNotNull(cues.get(0).getBitmap());
        var bye = (Spanned) cues.get(2).getText();
        // Runs of spaces collapse and the ends are trimmed, while the cut span drops gone.
        assertEquals(List.of("Hello big world", "Bye"), List.of(cues.get(1).getText().toString(), bye.toString()));
        assertEquals(List.of(0.1f, 0.6f, 0.8f), List.of(cues.get(0).getPosition(), cues.get(1).getLine(), cues.get(2).getPosition()));
        assertEquals(1, bye.getSpans(0, 3, StyleSpan.class).length);
        // After the first paragraph ends, only the second is shown.
        assertEquals(1, subtitle.getCues(3500).size());
    }
}
