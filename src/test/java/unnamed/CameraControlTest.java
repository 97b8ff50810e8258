/*
 * Checks camera control pieces built from MultiRoleHandler: digital zoom as a crop of the sensor's
 * active array, request submission against an open and a closed device, pending counts in a task
 * registry, state listeners that hear values on their own executors, and a scheduled future tied
 * to a completer. Characteristics come from Robolectric's shadow, and the shared main-looper
 * Handler both carries posted listener work and holds scheduled callbacks, with idle() running
 * whatever is queued.
 */
package unnamed;

import static org.junit.Assert.*;

import android.graphics.*;
import android.hardware.camera2.*;
import android.os.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.concurrent.*;

@RunWith(RobolectricTestRunner.class)
public class CameraControlTest {
    Handler main = new Handler(Looper.getMainLooper());
    CameraCharacteristics chars = ShadowCameraCharacteristics.newCameraCharacteristics();
    CameraDevice device;
    CameraCaptureSession session;

    void idle() {
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void zoomCropsTheActiveArrayAboutItsCentre() {
        var full = new Rect(0, 0, 4000, 3000);
        var shadow = Shadows.shadowOf(chars);
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, full);
        var zoom = new MultiRoleHandler(new CameraProperties(new CameraMetadataImpl("0", chars)));
        var params = new RequestParameters();
        assertEquals(full, zoom.getCropRegion());
        // Zoom 2 keeps half of each side about the centre: 4000 / 2 = 2000 wide from x 1000 to
        // 3000, and 3000 / 2 = 1500 high from y 750 to 2250.
        zoom.applyZoom(2, params);
        var crop = new Rect(1000, 750, 3000, 2250);
        assertEquals(crop, params.values.get(CaptureRequest.SCALER_CROP_REGION));
        assertEquals(crop, zoom.getCropRegion());
        // A zoom of 0 gives back the whole active array.
        zoom.applyZoom(0, params);
        assertEquals(full, zoom.getCropRegion());
        // Resetting removes the crop key from the parameters altogether.
        zoom.resetZoom(params);
        assertTrue(params.values.isEmpty());
        // With no max zoom key, and with a stored 0, the maximum reads as 1; a positive value such
        // as 8 is passed through.
        assertEquals(1, zoom.getMaxZoom(), 0);
        var max = CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM;
        shadow.set(max, 0f);
        assertEquals(1, zoom.getMaxZoom(), 0);
        shadow.set(max, 8f);
        assertEquals(8, zoom.getMaxZoom(), 0);
    }

    @Test
    public void submissionIsTakenUnlessTheDeviceRefuses() throws Exception {
        var manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        // The shadow manager can open only camera ids added to it first.
        Shadows.shadowOf(manager).addCamera("0", chars);
        // Runnable::run delivers onOpened at once, so device is set by the next line.
        manager.openCamera("0", Runnable::run, new CameraDevice.StateCallback() {
            public void onOpened(CameraDevice d) { device = d; }
            public void onDisconnected(CameraDevice d) {}
            public void onError(CameraDevice d, int error) {}
        });
        device.createCaptureSession(List.of(), new CameraCaptureSession.StateCallback() {
            public void onConfigured(CameraCaptureSession s) { session = s; }
            public void onConfigureFailed(CameraCaptureSession s) {}
        }, main);
        // The session callback was posted to the main handler, so the looper has to run before
        // session is set.
        idle();
        var submitter = new MultiRoleHandler(new CameraMetadataImpl("0", chars), session,
                new CameraGraphConfig(CameraDevice.TEMPLATE_PREVIEW, new RequestMetadata(Map.of())), 0);
        var spec = new CaptureRequestSpec(Map.of(CaptureRequest.CONTROL_AE_LOCK, true));
        // While the device is open the blocking submit reports the request as taken, and after
        // close it reports false.
        assertTrue(submitter.submitBlocking(spec));
        device.close();
        assertFalse(submitter.submitBlocking(spec));
    }

    @Test
    public void removeTaskLowersTheCountOnce() {
        var registry = new TaskRegistry();
        var key = new TaskKey();
        var entry = new TaskEntry();
        // Starting at 2 shows removeTask subtracts one rather than clearing the entry.
        entry.pendingCount = 2;
        registry.entries.put(key, entry);
        // The handler's secondary map links each task to its registry key, which is how removeTask
        // finds the entry.
        var tasks = new MultiRoleHandler(registry, key);
        var task = new TaskHandle();
        ((Map) tasks.secondary).put(task, key);
        tasks.removeTask(task);
        assertEquals(1, entry.pendingCount);
        // The first removal drops the task from the map, so a second finds no key and throws.
        assertThrows(NullPointerException.class, () -> tasks.removeTask(task));
    }

    @Test
    public void listenersHearTheStateWhileObserved() {
        var source = new MultiRoleHandler(0);
        var state = (ObserverState) source.primary;
        state.value = "open";
        var heard = new ArrayList<>();
        StateObserver first = heard::add;
        StateObserver second = value -> heard.add("2nd " + value);
        // first hears through posts to the main handler, only when the looper idles; second runs
        // inline and hears each change at once.
        source.addListener(main::post, first);
        source.addListener(Runnable::run, second);
        idle();
        state.set("closing");
        state.set("closed");
        idle();
        source.removeListener(first);
        state.set("gone");
        idle();
        // second hears "open" twice before first's posted "open" lands, then each set at once
        // while first's copies wait for idle, and after its removal only second hears "gone".
        assertEquals(List.of("2nd open", "2nd open", "open", "2nd closing", "2nd closed", "closing", "closed", "2nd gone"), heard);
        source.removeListener(second);
        idle();
        state.set("late");
        // With both listeners removed "late" reaches nobody, yet fetchData still returns the
        // latest value.
        assertEquals(8, heard.size());
        assertEquals("late", source.fetchData().join());
    }

    @Test
    public void cancellingTheCompletersFutureDropsTheScheduledWork() {
        Callable<?> callable = () -> "done";
        var work = new HandlerScheduledFutureImpl(main, callable);
        var completer = new FutureCompleter();
        // attachCompleter answers "HandlerScheduledFuture-" followed by the callable and stores
        // the completer in the work's completerRef.
        assertEquals("HandlerScheduledFuture-" + callable, new MultiRoleHandler(null, callable, work, 0).attachCompleter(completer));
        assertSame(completer, work.completerRef.get());
        main.postDelayed(work, 1000);
        // Cancelling the completer's future has to pull the posted work out of the main handler's
        // queue.
        completer.future.cancel(false);
        assertFalse(main.hasCallbacks(work));
    }
}
