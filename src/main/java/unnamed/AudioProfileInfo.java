/*
 * An immutable pair of sample rate and channel count, both set once in the constructor.
 */
package unnamed;

/** The audio part of an encoder profile. */
public final class AudioProfileInfo {
    public final int sampleRate;
    public final int channelCount;

    public AudioProfileInfo(int sampleRate, int channelCount) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
    }
}
