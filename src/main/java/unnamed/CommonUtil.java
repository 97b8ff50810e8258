/*
 * Precondition checks, plus a search for an audio sample rate that AudioRecord accepts.
 */
package unnamed;

public final class CommonUtil {
    private CommonUtil() {
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    /**
     * The message is formatted only on failure, so a passing check costs no formatting.
     */
    public static void checkArgument(boolean expression, String template, Object arg) {
        if (!expression) {
            throw new IllegalArgumentException(String.format(template, arg));
        }
    }

    /**
     * The encode rate is the profile's rate, else the nearest common rate whose capture rate (the
     * encode rate times the capture-to-encode ratio, if any) AudioRecord can capture in 16-bit
     * PCM with the channel count. With none capturable, the profile's rate stays.
     */
    public static SampleRatePair resolveSampleRates(int sampleRate, int channelCount, android.util.Rational captureToEncode) {
        final var rates = new java.util.ArrayList<>(java.util.List.of(8000, 11025, 16000, 22050, 32000, 44100, 48000));
        rates.sort(java.util.Comparator.comparingInt(rate -> Math.abs(rate - sampleRate)));
        // The requested rate is tried first, then the common rates by distance from it. For 44000
        // the order is 44000, 44100, 48000, 32000, 22050, 16000, 11025, 8000.
        rates.add(0, sampleRate);
        final var ratio = captureToEncode == null ? 1.0 : captureToEncode.doubleValue();
        // Any channel count other than 1 is captured as stereo.
        final var channels = channelCount == 1 ? android.media.AudioFormat.CHANNEL_IN_MONO : android.media.AudioFormat.CHANNEL_IN_STEREO;
        for (int encodeRate : rates) {
            // The cast truncates: with ratio 1.5, an encode rate of 22050 gives a capture rate of
            // 33075.
            final var captureRate = (int) (encodeRate * ratio);
            // getMinBufferSize returns a negative error code for unsupported settings, so only a
            // positive size counts.
            if (android.media.AudioRecord.getMinBufferSize(captureRate, channels, android.media.AudioFormat.ENCODING_PCM_16BIT) > 0) {
                return new SampleRatePair(captureRate, encodeRate);
            }
        }
        return new SampleRatePair((int) (sampleRate * ratio), sampleRate);
    }
}
