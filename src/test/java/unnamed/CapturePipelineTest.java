/*
 * Builds MultiTaskHandler capture pipelines from a vs0 option map, a 64 x 48 size and empty shadow
 * characteristics, then inspects the objects the handler exposes as state and extra. pipeline()
 * always supplies the i62.z entry, as a no-op lambda, and input format 256, plus one key and value
 * under test. The tests check which output formats get readers, what release closes and when, and
 * the errors raised for a missing unpacker or missing fields.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowCameraCharacteristics.newCameraCharacteristics;

import android.os.Looper;
import android.util.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class CapturePipelineTest {
    private static MultiTaskHandler pipeline(Object key, Object value, boolean isolated) {
        // Map.of rejects duplicate keys, so key must differ from i62.z and vs0.INPUT_FORMAT.
        var options = new vs0(Map.of(i62.z, (vn) (config, builder) -> { }, vs0.INPUT_FORMAT, 256, key, value));
        return new MultiTaskHandler(options, new Size(64, 48), newCameraCharacteristics(), isolated);
    }

    @Test
    public void twoFormatsGetTwoReadersAndReleaseClosesSurfacesThenHolders() {
        var handler = pipeline(dt0.g, 1, false);
        var edge = (ka) handler.state;
        var node = (c5) handler.extra;
        // With dt0.g set the edge lists two formats, 32 then 256.
        assertEquals(List.of(32, 256), edge.h);
        handler.release();
        // release completes both surfaces' close futures straight away.
        assertTrue(edge.c.closeFuture.isDone() && edge.d.closeFuture.isDone());
        // Readers close only once the main looper runs.
        assertNull(node.b.reader.reader.acquireLatestImage());
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, both holders' readers are closed and acquireLatestImage throws.
        for (var holder : List.of(node.b, node.c)) assertThrows(IllegalStateException.class, holder.reader.reader::acquireLatestImage);
    }

    @Test
    public void formatChoiceAndMissingUnpacker() {
        // vs0.R wins; dt0.f kept if 4101 or 32, else 256.
        assertNull(((c5) pipeline(vs0.R, 256, false).extra).c);
        assertEquals(List.of(4101), ((ka) pipeline(dt0.f, 4101, false).state).h);
        assertEquals(List.of(256), ((ka) pipeline(dt0.f, 35, false).state).h);
        // With the last flag true, format 32 leaves an f of type cc0.
        assertTrue(((c5) pipeline(dt0.f, 32, true).extra).f instanceof cc0);
        // A map holding only tz1.t set to "Capture" has no unpacker, and that name appears in the
        // message.
        var error = assertThrows(IllegalStateException.class, () -> new MultiTaskHandler(
                new vs0(Map.of(tz1.t, "Capture")), new Size(1, 1), newCameraCharacteristics(), false));
        assertEquals("Implementation is missing option unpacker for Capture", error.getMessage());
    }

    @Test
    public void buildSurfacesNamesEachMissingField() {
        var surface = new SurfaceSource(null, new Size(1, 1), 256);
        // buildSurfaces carries the surface and the group id 2 into the OutputConfig.
        OutputConfig config = new MultiTaskHandler(new DynamicRange(), 1, 2, surface, List.of(), 0).buildSurfaces();
        assertSame(surface, config.surface);
        assertEquals(2, config.surfaceGroupId);
        var error = assertThrows(IllegalStateException.class,
                () -> new MultiTaskHandler(null, 1, null, surface, List.of(), 0).buildSurfaces());
        // Each null field is named in a fixed order, here surfaceGroupId before dynamicRange.
        assertEquals("Missing required properties: surfaceGroupId dynamicRange", error.getMessage());
    }
}
