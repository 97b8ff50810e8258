/*
 * Checks GL frame handling with GLES20 shadowed so that a uniform's location is its name's hash,
 * the transformation matrix's x and y scale and shift are recorded, and every float uniform is
 * recorded as an alpha. Program implements FrameShaderProgram by logging each call as a string, so
 * the chain test compares the producer's and consumer's logs. The last test checks whether
 * signalEnd tells the listener or starts the pending stream.
 */
package unnamed;

import static org.junit.Assert.*;

import android.opengl.GLES20;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlTest.Uniforms.class)
public class GlTest {
    /**
     * Static and not cleared between tests here, so only the layer test reads them.
     */
    static final List<Object> matrices = new ArrayList<>(), alphas = new ArrayList<>();
    @Implements(GLES20.class)
    public static class Uniforms extends ShadowGLES20 {
        /**
         * Using the hash lets glUniformMatrix4fv pick out the transformation matrix by its
         * location.
         */
        @Implementation protected static int glGetUniformLocation(int program, String name) { return name.hashCode(); }
        // Layer matrix: scale x, y, shift x, y.
        @Implementation protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] m, int offset) {
            if (location == "uTransformationMatrix".hashCode()) matrices.add(m[0] + " " + m[5] + " " + m[12] + " " + m[13]);
        }
        @Implementation protected static void glUniform1f(int location, float value) { alphas.add(value); }
    }
    static class Program extends ArrayList<Object> implements FrameShaderProgram {
        public void queueInputFrame(GlContextProvider gl, TextureInfo texture, long timeUs) { add(texture.texId + "@" + timeUs); }
        public void signalEndOfCurrentInputStream() { add("end"); }
        public void releaseOutputFrame(TextureInfo texture) { add("release " + texture.texId); }
        public void flush() { add("flush"); }
    }

    @Test
    public void drawsLayersLastFirstWithTheirMatrixAndAlpha() throws Exception {
        // Layers of 50 x 100 and 100 x 100 are drawn onto a 100 x 200 target.
        new MultiRoleHandler(RuntimeEnvironment.getApplication(), 14).drawTextureLayers(new RegularList(
                new LayerFrame(new InputFrame(new TextureInfo(1, 0, 50, 100)), new LayerSettings(0.5f, 0.5f, 0)),
                new LayerFrame(new InputFrame(new TextureInfo(2, 0, 100, 100)), new LayerSettings(1, 0, 0))), new TextureInfo(3, 7, 100, 200));
        assertEquals(List.of(1f, 0.5f), alphas);
        // Drawn last first: layer 2 at alpha 1 with scale 100/100 and 100/200, then layer 1 at 0.5
        // with scale 50/100 and 100/200 and an x shift of 0.5.
        assertEquals(List.of("1.0 0.5 0.0 0.0", "0.5 0.5 0.5 0.0"), matrices);
    }

    @Test
    public void chainPassesFramesAsTheConsumerTakesThem() {
        Program producer = new Program(), consumer = new Program();
        var executor = new ProcessingTaskExecutor(Runnable::run);
        // A chain whose producer and consumer are the same program is rejected.
        assertThrows(IllegalArgumentException.class, () -> new MultiRoleHandler(null, producer, producer, executor));
        var chain = new MultiRoleHandler(null, producer, consumer, executor);
        TextureInfo first = new TextureInfo(1, 0, 1, 1), second = new TextureInfo(2, 0, 1, 1);
        // Frames arriving before the consumer has room are held in order.
        chain.onOutputFrameAvailable(first, 10);
        chain.onOutputFrameAvailable(second, 20);
        chain.onCurrentOutputStreamEnded();
        // Ready at the start and after each frame: the end takes no room, so 1@30 goes.
        for (int i = 0; i < 3; i++) chain.onReadyToAcceptInputFrame();
        chain.onOutputFrameAvailable(first, 30);
        // The processed texture is released back to the producer.
        chain.onInputFrameProcessed(first);
        // Flush drops 2@40; room given before 1@50 is used at once.
        chain.onOutputFrameAvailable(second, 40);
        // Flush drops the held frame and tells the producer to flush.
        chain.onFlush();
        chain.onReadyToAcceptInputFrame();
        chain.onOutputFrameAvailable(first, 50);
        // The three ready calls pass 1@10, 2@20 and the end, leaving room for 1@30; 2@40 is
        // flushed and 1@50 uses the room given after the flush.
        assertEquals(List.of("1@10", "2@20", "end", "1@30", "1@50"), consumer);
        assertEquals(List.of("release 1", "flush"), producer);
    }

    @Test
    public void signalEndTellsTheListenerOrStartsThePendingStream() {
        var events = new ArrayList<Object>();
        var executor = new ProcessingTaskExecutor(events::add);
        Runnable start = () -> events.add("started");
        // With the first flag true, signalEnd calls the end listener through the given executor
        // and logs the SignalEnded message.
        new MultiTaskHandler(new VideoFrameProcessor(true, start), (java.util.concurrent.Executor) Runnable::run, (EndListener) () -> events.add("ended"), executor, null, 0).signalEnd();
        assertEquals(List.of("ended"), events);
        assertEquals("SignalEnded at " + Long.MIN_VALUE, ShadowLog.getLogsForTag("VideoFrameProcessor").get(0).msg);
        // With false, signalEnd instead hands a task to the ProcessingTaskExecutor, recorded in
        // events, which starts the pending stream when run.
        new MultiTaskHandler(new VideoFrameProcessor(false, start), null, null, executor, null, 0).signalEnd();
        ((Runnable) events.get(1)).run();
        assertEquals("started", events.get(2));
    }
}
