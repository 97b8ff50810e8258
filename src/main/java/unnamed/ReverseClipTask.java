/*
 * Builds a reversed clip. Frame images of the span are encoded as H.264 from last to first. If
 * asked, the span's audio is decoded, reversed through a WAV file and encoded as AAC. Both tracks
 * are then muxed into output. run drives one MediaCodec to its end and keeps every sample in
 * memory, so the whole clip is held before muxing. The output path or a failure goes back through
 * BackgroundTask.answer on owner.primary's handler.
 */
package unnamed;

import static android.media.MediaCodec.*;
import static android.media.MediaFormat.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.ToLongFunction;

/** "reverse": the span's frames as an H.264 MP4, last first, with its audio reversed as AAC if asked. */
public final class ReverseClipTask implements Runnable {
    private final MultiRoleHandler owner;
    private final String uri;
    private final double start;
    private final double end;
    private final File workDir;
    private final boolean audio;
    private final String output;
    private final CallResult result;

    public ReverseClipTask(MultiRoleHandler owner, String uri, double start, double end, File workDir,
            boolean audio, String output, CallResult result) {
        this.owner = owner;
        this.uri = uri;
        this.start = start;
        this.end = end;
        this.workDir = workDir;
        this.audio = audio;
        this.output = output;
        this.result = result;
    }

    @Override
    public void run() {
        BackgroundTask.answer((Handler) owner.primary, result, this::reverse);
    }

    private String reverse() throws Exception {
        ValuePair thumbs = owner.extractThumbnails(Uri.parse(uri), start, end, workDir);
        List<File> frames = (List<File>) thumbs.first;
        int fps = (Integer) thumbs.second;
        // The first frame fixes the size; an empty frame list throws here.
        Bitmap first = BitmapFactory.decodeFile(frames.get(0).getPath());
        // 4:2:0 needs even sizes.
        int w = first.getWidth() & ~1;
        // For example, a 1281 x 721 frame gives 1280 x 720.
        int h = first.getHeight() & ~1;
        MediaFormat format = createVideoFormat(MIMETYPE_VIDEO_AVC, w, h);
        format.setInteger(KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        // That is five bits per pixel per second: 1280 x 720 gives 4,608,000.
        format.setInteger(KEY_BIT_RATE, w * h * 5);
        format.setInteger(KEY_FRAME_RATE, fps);
        format.setInteger(KEY_I_FRAME_INTERVAL, 1);
        int[] done = {0};
        int[] pixels = new int[w * h];
        List<ValuePair> tracks = new ArrayList<>();
        tracks.add(run(format, true, in -> {
            if (done[0] == frames.size()) {
                return -1;
            }
            // Frames are decoded newest first, and each is read as w x h from its top-left corner,
            // so none may be smaller than that.
            Bitmap frame = BitmapFactory.decodeFile(frames.get(frames.size() - 1 - done[0]).getPath());
            frame.getPixels(pixels, 0, w, 0, 0, w, h);
            frame.recycle();
            // NV12 (BT.601): the Y plane, then a U, V pair for each 2 x 2 block.
            for (int i = 0; i < w * h; i++) {
                int r = pixels[i] >> 16 & 255;
                int g = pixels[i] >> 8 & 255;
                int b = pixels[i] & 255;
                // White (255, 255, 255) gives Y = ((220 * 255 + 128) >> 8) + 16 = 235.
                in.put(i, (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16));
                // Only the top-left pixel of each 2 x 2 block writes chroma.
                if ((i / w & 1) == 0 && (i & 1) == 0) {
                    // For example, with w = h = 4 and i = 8 (row 2, column 0), uv = 16 + 4 + 0 =
                    // 20, the start of the second chroma row.
                    int uv = w * h + i / w / 2 * w + i % w;
                    in.put(uv, (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128));
                    in.put(uv + 1, (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128));
                }
            }
            // The puts above are absolute and leave the position alone, so it is set to the frame
            // size here (24 bytes for 4 x 4), which run then queues.
            in.position(w * h * 3 / 2);
            // Times are spaced by 1/fps: frame 3 at 30 fps is 100,000 us. The counter advances
            // after the time is taken.
            return done[0]++ * 1_000_000L / fps;
        }));
        if (audio) {
            // Audio is added after video, so it becomes the second track.
            reverseAudio(tracks);
        }
        MediaMuxer muxer = new MediaMuxer(output, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        int[] ids = new int[tracks.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = muxer.addTrack((MediaFormat) tracks.get(i).first);
        }
        muxer.start();
        // Samples are written one whole track after another, each with its own BufferInfo times.
        for (int i = 0; i < ids.length; i++) {
            for (ValuePair sample : (List<ValuePair>) tracks.get(i).second) {
                muxer.writeSampleData(ids[i], ByteBuffer.wrap((byte[]) sample.first), (BufferInfo) sample.second);
            }
        }
        muxer.stop();
        muxer.release();
        return output;
    }

    /** Adds the span's audio, if any, decoded to PCM, reversed and encoded as AAC. */
    private void reverseAudio(List<ValuePair> tracks) throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource((Activity) owner.secondary, Uri.parse(uri), null);
        // Scans from the last track downward and takes the first audio track it finds. If there is
        // none, it releases the extractor and adds no track.
        int track = extractor.getTrackCount();
        do {
            if (--track < 0) {
                extractor.release();
                return;
            }
        } while (!extractor.getTrackFormat(track).getString(KEY_MIME).startsWith("audio/"));
        extractor.selectTrack(track);
        // Seeking to the previous sync sample may start the audio slightly before start.
        extractor.seekTo((long) (start * 1e6), MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        ValuePair pcm = run(extractor.getTrackFormat(track), false, in -> {
            int size = extractor.readSampleData(in, 0);
            long time = extractor.getSampleTime();
            // Stops at the end of the data or at the first sample past end.
            if (size < 0 || time > end * 1e6) {
                return -1;
            }
            // The position marks the sample's size, which is the length run queues.
            in.position(size);
            extractor.advance();
            return time;
        });
        extractor.release();
        File raw = new File(workDir, "audio.pcm");
        File wav = new File(workDir, "audio.wav");
        try (FileOutputStream out = new FileOutputStream(raw)) {
            for (ValuePair sample : (List<ValuePair>) pcm.second) {
                out.write((byte[]) sample.first);
            }
        }
        // Rate and channels come from the decoder's output format, captured when that format
        // changed.
        MediaFormat decoded = (MediaFormat) pcm.first;
        int rate = decoded.getInteger(KEY_SAMPLE_RATE);
        int channels = decoded.getInteger(KEY_CHANNEL_COUNT);
        MultiRoleHandler.reverseAudioFileToWav(owner, raw, rate, channels, wav);
        byte[] data = Files.readAllBytes(wav.toPath());
        int[] at = {44};
        MediaFormat format = createAudioFormat(MIMETYPE_AUDIO_AAC, rate, channels);
        format.setInteger(KEY_BIT_RATE, 128_000);
        tracks.add(run(format, true, in -> {
            int size = Math.min(in.remaining(), data.length - at[0]);
            // The time assumes 2 bytes per sample per channel. For example, stereo at 44,100 Hz
            // with 17,640 bytes read gives 4,410 frames, which is 100,000 us.
            long time = (at[0] - 44L) / (channels * 2) * 1_000_000 / rate;
            in.put(data, at[0], size);
            at[0] += size;
            // Once the data runs out, size is 0 and the feed ends the stream.
            return size == 0 ? -1 : time;
        }));
    }

    /**
     * Runs a codec of format to its end; feed fills an input buffer to its position and gives its
     * time (us), or -1 at the end. Gives (output format, [(bytes, BufferInfo)]).
     */
    private static ValuePair run(MediaFormat format, boolean encoder, ToLongFunction<ByteBuffer> feed) throws Exception {
        String mime = format.getString(KEY_MIME);
        MediaCodec codec = encoder ? createEncoderByType(mime) : createDecoderByType(mime);
        codec.configure(format, null, null, encoder ? CONFIGURE_FLAG_ENCODE : 0);
        codec.start();
        List<ValuePair> samples = new ArrayList<>();
        boolean ended = false;
        while (true) {
            // Once end of stream has been queued, no more input is requested and the loop only
            // drains output. Both waits time out after 10 ms, so the loop polls.
            int index = ended ? -1 : codec.dequeueInputBuffer(10_000);
            if (index >= 0) {
                ByteBuffer in = codec.getInputBuffer(index);
                long time = feed.applyAsLong(in);
                ended = time < 0;
                // The end-of-stream buffer is queued empty, with time 0.
                codec.queueInputBuffer(index, 0, ended ? 0 : in.position(), Math.max(time, 0),
                        ended ? BUFFER_FLAG_END_OF_STREAM : 0);
            }
            BufferInfo info = new BufferInfo();
            index = codec.dequeueOutputBuffer(info, 10_000);
            if (index == INFO_OUTPUT_FORMAT_CHANGED) {
                // Kept so that the returned format is the codec's real output format, which the
                // muxer and the audio step read.
                format = codec.getOutputFormat();
            } else if (index >= 0) {
                byte[] bytes = new byte[info.size];
                codec.getOutputBuffer(index).get(bytes);
                codec.releaseOutputBuffer(index, false);
                // The bytes were copied starting at the buffer's offset, so the stored info points
                // at offset 0 of the copy.
                info.offset = 0;
                // Codec-config buffers and empty buffers are not kept as samples.
                if (info.size > 0 && (info.flags & BUFFER_FLAG_CODEC_CONFIG) == 0) {
                    samples.add(new ValuePair(bytes, info));
                }
                // The codec is released only when the end-of-stream flag comes out.
                if ((info.flags & BUFFER_FLAG_END_OF_STREAM) != 0) {
                    codec.release();
                    return new ValuePair(format, samples);
                }
            }
        }
    }
}
