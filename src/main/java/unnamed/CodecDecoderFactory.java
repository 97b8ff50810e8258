/*
 * Makes video decoders that render to a surface, with optional tone mapping, and audio decoders; a
 * failure throws ExportFailure.
 */
package unnamed;

import android.media.metrics.LogSessionId;
import android.view.Surface;

public interface CodecDecoderFactory {
    MediaCodecWrapper createVideoDecoder(MediaFormatInfo format, Surface surface, boolean requestToneMapping, LogSessionId sessionId) throws ExportFailure;

    MediaCodecWrapper createAudioDecoder(MediaFormatInfo format, LogSessionId sessionId) throws ExportFailure;
}
