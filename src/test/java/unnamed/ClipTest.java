/*
 * Runs the sksm/clip channel end to end, with Robolectric's metadata retriever and extractor
 * shadows serving frames and audio for one data source. still writes a PNG of the frame at a given
 * time and answers its path and size; reverse writes the frames last first followed by reversed
 * PCM; reverseAudioFileToWav writes a WAV header and whole frames in reverse. The args map is
 * shared by each test and filled before call sends it.
 */
package unnamed;

import static org.junit.Assert.*;

import android.graphics.*;
import android.media.MediaFormat;
import com.carritech.sk_smart_media.MainActivity;
import java.io.File;
import java.nio.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ClipTest {
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final DataSource clip = DataSource.toDataSource("file:///clip.mp4");
    private final Map<String, Object> args = new HashMap<>(Map.of("uri", "file:///clip.mp4"));

    private String call(String method) throws Exception {
        return AppStart.call(activity, "sksm/clip", method, args);
    }

    /**
     * Registers a solid grey 16 x 16 frame at timeUs, so frames can be told apart by brightness in
     * the output.
     */
    private void frame(long timeUs, int gray) {
        var bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(gray, gray, gray));
        ShadowMediaMetadataRetriever.addFrame(clip, timeUs, bitmap);
    }

    @Test
    public void stillWritesPngOrAnswersError() throws Exception {
        frame(1_500_000, 90);
        String png = new File(activity.getCacheDir(), "stills/a.png").getPath();
        args.putAll(Map.of("time", 1.5, "output", png));
        // Time 1.5 s is 1_500_000 us, the registered frame, so the still succeeds with its 16 x 16
        // size.
        assertEquals("success: {path=" + png + ", width=16, height=16}", call("still"));
        // Bytes 1 to 3 of a PNG file spell "PNG", after the first signature byte.
        assertEquals("PNG", new String(Files.readAllBytes(new File(png).toPath()), 1, 3));
        args.put("time", 2);
        // No frame is registered at 2 s, so the answer is an error.
        assertEquals("error: error: aucune image à cet instant", call("still"));
    }

    @Test
    public void reverseWritesFramesLastFirstWithReversedAudio() throws Exception {
        // Without a frame count the frames are taken at 30 fps: 0, 1/30 and 2/30 s.
        frame(0, 40);
        frame(33_333, 120);
        frame(66_666, 200);
        // Seven bytes of 8 kHz mono audio; only whole 16-bit samples are kept, so the odd seventh
        // byte is dropped.
        ShadowMediaExtractor.addTrack(clip, MediaFormat.createAudioFormat("audio/raw", 8000, 1), new byte[]{1, 2, 3, 4, 5, 6, 7});
        var mp4 = new File(activity.getCacheDir(), "out.mp4");
        args.putAll(Map.of("start", 0, "end", 0.1, "audio", true, "output", mp4.getPath()));
        // A reverse queued while an earlier clip task runs leaves that task's frames in place.
        var clipHandler = new MultiRoleHandler(activity, activity.messenger);
        var running = new File(activity.getCacheDir(), "envers/img_00000.jpg");
        assertTrue(running.getParentFile().mkdirs() && running.createNewFile());
        var release = new Semaphore(0);
        ((ExecutorService) clipHandler.extra).execute(release::acquireUninterruptibly);
        // This reverse goes through the channel and waits behind the blocking task, so the earlier
        // task's frame file must still be there.
        activity.flutterJNI.sendToApp("sksm/clip", StandardCodec.INSTANCE.encodeMethodCall(new MultiValue("reverse", args)));
        assertTrue(running.exists());
        release.release();
        // Once the executor is freed, the direct call also succeeds and answers the output path.
        assertEquals("success: " + mp4, call("reverse"));
        // The host's codecs and muxer pass bytes through: three 16 x 16 NV12 frames (384 bytes,
        // Y first), then the reversed 16-bit mono PCM.
        byte[] out = Files.readAllBytes(mp4.toPath());
        // Studio-range luma, 16 + 219 x grey / 255, turns grey 200 into 188, 120 into 119 and 40
        // into 50, so the last frame comes first.
        assertEquals(188, out[0] & 255, 2);
        assertEquals(119, out[384] & 255, 2);
        assertEquals(50, out[768] & 255, 2);
        // Samples are reversed whole: 1 2, 3 4, 5 6 become 5 6, 3 4, 1 2.
        assertArrayEquals(new byte[]{5, 6, 3, 4, 1, 2}, Arrays.copyOfRange(out, 3 * 384, out.length));
    }

    @Test
    public void reverseAudioFileToWavKeepsWholeFramesAndWritesHeader() throws Exception {
        var pcm = new File(activity.getCacheDir(), "in.pcm");
        var wav = new File(activity.getCacheDir(), "out.wav");
        Files.write(pcm.toPath(), new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10});
        // Ten bytes of 16-bit stereo make two whole 4-byte frames; the trailing two bytes are
        // dropped and the frames are written last first.
        MultiRoleHandler.reverseAudioFileToWav(null, pcm, 44100, 2, wav);
        // RIFF size 44 is 36 + 8 data bytes, byte rate 44100 x 2 channels x 2 bytes = 176400,
        // block align 4 and 16 bits per sample.
        var expected = ByteBuffer.allocate(52).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".getBytes()).putInt(44)
                .put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 2).putInt(44100)
                .putInt(176400).putShort((short) 4).putShort((short) 16).put("data".getBytes()).putInt(8)
                .put(new byte[]{5, 6, 7, 8, 1, 2, 3, 4});
        assertArrayEquals(expected.array(), Files.readAllBytes(wav.toPath()));
        // The source PCM file is deleted once the WAV is written.
        assertFalse(pcm.exists());
    }
}
