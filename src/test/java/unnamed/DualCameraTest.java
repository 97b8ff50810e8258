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
        var outputs = new ArrayList<my1>();
        uk camera = new uk() { };
        var node = new MultiTaskHandler(camera, camera, outputs::add);
        var spec = new oy1.Spec(new Size(64, 48));
        var surface = new Surface(new SurfaceTexture(1));
        var first = new oy1(spec, true, new zt0(null, spec.a, 34));
        var second = new oy1(spec, false, first.l);
        var out = new na.OutConfig(34, new Rect(), 90, true);
        var entry = Map.entry(new na(out, out), new oy1(spec, false, new zt0(surface, spec.a, 34)));
        Runnable link = () -> node.linkOutputs(camera, camera, first, second, entry);
        link.run();
        ShadowLooper.idleMainLooper();
        var output = outputs.get(0);
        assertEquals(Arrays.asList(surface, entry.getValue(), camera, null), Arrays.asList(output.f, output.a, output.d.c, output.e.c));
        assertEquals("Consumer can only be linked once.", assertThrows(IllegalStateException.class, link::run).getMessage());
    }

    @Test
    public void settingsPostOnceAfterTheLastPendingUpdate() {
        var posted = new ArrayList<Runnable>();
        var heard = new ArrayList<v22>();
        var base = new v22(1, "a", "b", 0);
        var merge = new MultiTaskHandler(new fw() { }, heard::add, posted::add, base);
        merge.pending = new AtomicInteger(2);
        merge.updateSettings(new v22(2, "a", "b", 0));
        merge.updateSettings(new v22(1, "a", "c", 5));
        posted.forEach(Runnable::run);
        assertEquals(List.of(new v22(2, "a", "c", 5)), heard);
        // Back to base: no new post.
        merge = new MultiTaskHandler(new fw() { }, heard::add, posted::add, base);
        merge.pending = new AtomicInteger(1);
        merge.updateSettings(base);
        assertEquals(1, posted.size());
    }

    @Test
    public void createPassesItsValuesOn() {
        Object[] values = {new yi() { }, new y02() { }, 3, Map.of("a", 1), Map.of(), new gw1() { }, new qw1() { }, true};
        kh made = new MultiTaskHandler((y02) values[1], new ak("hdr", 3), (gw1) values[5], new ai("hdr"::equals), (qw1) values[6])
                .create((yi) values[0], Map.of("a", 1), Map.of());
        assertEquals(List.of(values), List.of(made.a, made.b, made.c, made.d, made.e, made.f, made.g, made.h));
    }

    @Test
    public void queuedItemsArriveInOneBatchAndAFailureHandsTheRestToTheOwner() {
        var seen = new ArrayList<Object>();
        var items = List.of(new mp0() { }, new mp0() { }, new mp0() { }, new mp0() { });
        var batcher = new MultiTaskHandler[1];
        batcher[0] = new MultiTaskHandler(seen::add, (batch, cont) -> {
            seen.add(new ArrayList<>(batch));
            batch.pollFirst();
            batcher[0].hasResult(items.get(3));
            throw new IllegalStateException();
        });
        items.subList(0, 3).forEach(batcher[0]::hasResult);
        assertThrows(IllegalStateException.class, () -> BuildersKt.runBlocking(
                EmptyCoroutineContext.INSTANCE, (scope, cont) -> MultiTaskHandler.consumeBatches(batcher[0], cont)));
        assertEquals(List.of(items.subList(0, 3), items.subList(1, 4)), seen);
    }
}
