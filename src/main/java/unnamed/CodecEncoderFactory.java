/*
 * Makes audio and video encoders for a format, throwing ExportFailure on failure, and reports
 * whether each track needs encoding.
 */
package unnamed;

import android.media.metrics.LogSessionId;

public interface CodecEncoderFactory {
    MediaCodecWrapper createVideoEncoder(MediaFormatInfo format, LogSessionId sessionId) throws ExportFailure;

    MediaCodecWrapper createAudioEncoder(MediaFormatInfo format, LogSessionId sessionId) throws ExportFailure;

    boolean audioNeedsEncoding();

    boolean videoNeedsEncoding();
}
