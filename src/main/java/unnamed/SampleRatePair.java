/*
 * Immutable value; nothing here requires the two rates to match.
 */
package unnamed;

/** Sample rates in Hz: what the source captures and what the encoder receives. */
public final class SampleRatePair {
    public final int captureRate;
    public final int encodeRate;

    public SampleRatePair(int captureRate, int encodeRate) {
        this.captureRate = captureRate;
        this.encodeRate = encodeRate;
    }
}
