/*
 * Drives the sksm/package channel of a running activity as Dart would: packing a project and its
 * media into a zip, sharing it through a chooser, unpacking from a URI, reading a pending view URI
 * and picking a document. Each test gets a fresh activity from the controller field. Answers come
 * back as strings such as success: value, error: code: message or not implemented.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import com.carritech.sk_smart_media.MainActivity;
import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.zip.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PackageTest {
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();

    private String call(String method, Object args) throws Exception {
        return AppStart.call(activity, "sksm/package", method, args);
    }

    /**
     * Sends pick directly so the test keeps the reply id. It checks that the document picker was
     * started and that no answer exists yet, since the app answers only once the result arrives,
     * then feeds the result back and decodes the answer.
     */
    private Object pick(int resultCode, Intent data) {
        int id = activity.flutterJNI.sendToApp("sksm/package", StandardCodec.INSTANCE.encodeMethodCall(new MultiValue("pick", null)));
        var started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.getAction());
        assertFalse(activity.flutterJNI.hasAnswer(id));
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        return StandardCodec.INSTANCE.decodeEnvelope(activity.flutterJNI.answerFor(id));
    }

    @Test
    public void packShareThenUnpackOfTheSharedUriGivesBackTextAndMedia() throws Exception {
        // Creates the file that the content URI below points at, under the files directory.
        Files.write(new File(activity.getFilesDir(), "clip.mp4").toPath(), new byte[]{1, 2, 3});
        var path = call("pack", Map.of("project", "{\"t\":\"été\"}", "name", "p.zip",
                "media", List.of("content://com.carritech.sk_smart_media.files/files/clip.mp4")));
        // substring(9) drops the "success: " prefix, leaving the zip path.
        assertEquals("success: null", call("share", Map.of("path", path.substring(9))));
        var chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        var shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM).toString();
        assertEquals("content://com.carritech.sk_smart_media.files/cache/p.zip", shared);
        var dir = new File(activity.getFilesDir(), "out");
        // The project text, non-ASCII letters included, comes back unchanged, and the media file
        // lands under dir/media.
        assertEquals("success: {\"t\":\"été\"}", call("unpack", Map.of("uri", shared, "dir", dir.getPath())));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(dir, "media/clip.mp4").toPath()));
    }

    @Test
    public void unpackSkipsEscapingEntriesAndNeedsProject() throws Exception {
        var zip = new File(activity.getCacheDir(), "bad.zip");
        var dir = new File(activity.getFilesDir(), "a/out");
        try (var out = new ZipOutputStream(new FileOutputStream(zip))) {
            // "media/../x" would resolve to dir/x and "media/../../x" to a sibling of dir; the zip
            // has no project entry.
            for (var name : List.of("media/../x", "media/../../x")) {
                out.putNextEntry(new ZipEntry(name));
                out.write(7);
            }
        }
        // Without a project entry the answer is an error whose code is error.
        assertEquals("error: error: Ce fichier n'est pas un paquet SK Smart Media",
                call("unpack", Map.of("uri", "file://" + zip, "dir", dir.getPath())));
        assertFalse(new File(dir, "x").exists());
        assertFalse(new File(dir.getParentFile(), "x").exists());
    }

    @Test
    public void pendingGivesViewLocationOnce() throws Exception {
        // newIntent delivers a view intent to the running activity; pending gives its URI once and
        // null after that.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("content://docs/p.zip")));
        assertEquals("success: content://docs/p.zip", call("pending", null));
        assertEquals("success: null", call("pending", null));
        assertEquals("not implemented", call("other", null));
    }

    @Test
    public void pickAnswersPickedUriOrNull() {
        assertEquals("content://docs/1", pick(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/1"))));
        assertNull(pick(Activity.RESULT_CANCELED, null));
    }
}
