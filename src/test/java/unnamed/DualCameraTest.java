/*
 * Covers four MultiTaskHandler roles: linking two camera inputs into one output surface, merging
 * settings updates and posting the result once the last pending one arrives, a factory passing its
 * inputs into the product, and a coroutine batcher handing queued items to a consumer. Handlers
 * are given lists that record what is produced, posted or heard, so the tests run posted work
 * themselves and inspect it.
 */
package unnamed;

import static org.junit.Assert.*;

import android.graphics.*;
import android.util.Size;
import android.view.Surface;

import kotlin.coroutines.*;
import kotlinx.coroutines.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.*;
import java.util.concurrent.atomic.*;

@RunWith(RobolectricTestRunner.class)
public class DualCameraTest {
    @Test
    public void linkProducesTheOutputSurfaceOnlyOnce() {
        var outputs = new ArrayList<OutputSurface>();
        Camera camera = new Camera() { };
        // outputs::add receives the OutputSurface once linking completes.
        var node = new MultiTaskHandler(camera, camera, outputs::add);
        var spec = new SurfaceEdge.StreamSpec(new Size(64, 48));
        var surface = new Surface(new SurfaceTexture(1));
        var first = new SurfaceEdge(spec, true, new SurfaceSource(null, spec.resolution, 34));
        var second = new SurfaceEdge(spec, false, first.surfaceSource);
        var out = new OutConfigPair.OutConfig(34, new Rect(), 90, true);
        var entry = Map.entry(new OutConfigPair(out, out), new SurfaceEdge(spec, false, new SurfaceSource(surface, spec.resolution, 34)));
        Runnable link = () -> node.linkOutputs(camera, camera, first, second, entry);
        // The link result arrives through the main looper, so it is idled before the output is
        // read.
        link.run();
        ShadowLooper.idleMainLooper();
        var output = outputs.get(0);
        // The output carries the entry's surface and edge, the first input's camera, and no camera
        // for the second input.
        assertEquals(Arrays.asList(surface, entry.getValue(), camera, null), Arrays.asList(output.surface, output.edge, output.firstInput.camera, output.secondInput.camera));
        // Linking the same consumer again throws with this message.
        assertEquals("Consumer can only be linked once.", assertThrows(IllegalStateException.class, link::run).getMessage());
    }

    @Test
    public void settingsPostOnceAfterTheLastPendingUpdate() {
        var posted = new ArrayList<Runnable>();
        var heard = new ArrayList<Settings>();
        var base = new Settings(1, "a", "b", 0);
        var merge = new MultiTaskHandler(new SettingsSource() { }, heard::add, posted::add, base);
        // pending counts updates still expected, and one merged result is posted only when it runs
        // out.
        merge.pending = new AtomicInteger(2);
        merge.updateSettings(new Settings(2, "a", "b", 0));
        merge.updateSettings(new Settings(1, "a", "c", 5));
        posted.forEach(Runnable::run);
        // Each field that differs from base is merged in: the first update's 2, then "c" and 5
        // from the second, giving a single Settings.
        assertEquals(List.of(new Settings(2, "a", "c", 5)), heard);
        // Back to base: no new post.
        merge = new MultiTaskHandler(new SettingsSource() { }, heard::add, posted::add, base);
        merge.pending = new AtomicInteger(1);
        // An update equal to base leaves nothing to post, so posted still holds only the earlier
        // merge.
        merge.updateSettings(base);
        assertEquals(1, posted.size());
    }

    @Test
    public void createPassesItsValuesOn() {
        Object[] values = {new ProductSource() { }, new FactoryContext() { }, 3, Map.of("a", 1), Map.of(), new FactoryEvents() { }, new FactoryListener() { }, true};
        FactoryProduct made = new MultiTaskHandler((FactoryContext) values[1], new FactoryOptions("hdr", 3), (FactoryEvents) values[5], new OptionProvider("hdr"::equals), (FactoryListener) values[6])
                .create((ProductSource) values[0], Map.of("a", 1), Map.of());
        // Every value comes out on the product in order; the 3 and true come from
        // FactoryOptions("hdr", 3) and the provider, since create is given neither.
        assertEquals(List.of(values), List.of(made.source, made.context, made.level, made.map, made.map1, made.events, made.listener, made.enabled));
    }

    @Test
    public void queuedItemsArriveInOneBatchAndAFailureHandsTheRestToTheOwner() {
        var seen = new ArrayList<Object>();
        var items = List.of(new BatchItem() { }, new BatchItem() { }, new BatchItem() { }, new BatchItem() { });
        var batcher = new MultiTaskHandler[1];
        // The consumer records each batch, drops its first item, queues a fourth item and then
        // fails.
        batcher[0] = new MultiTaskHandler(seen::add, (batch, cont) -> {
            seen.add(new ArrayList<>(batch));
            batch.removeFirst();
            batcher[0].hasResult(items.get(3));
            throw new IllegalStateException();
        });
        items.subList(0, 3).forEach(batcher[0]::hasResult);
        // runBlocking rethrows the consumer's failure.
        assertThrows(IllegalStateException.class, () -> BuildersKt.runBlocking(
                EmptyCoroutineContext.INSTANCE, (scope, cont) -> MultiTaskHandler.consumeBatches(batcher[0], cont)));
        // The first batch holds items 0 to 2; after the failure the rest, items 1 and 2 plus the
        // newly queued item 3, reach the owner as one list.
        assertEquals(List.of(items.subList(0, 3), items.subList(1, 4)), seen);
    }
}
