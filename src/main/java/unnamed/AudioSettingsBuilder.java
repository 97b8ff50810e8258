/*
 * Fields start null and may be set in any order before build, which passes them to a
 * MultiTaskHandler for checking.
 */
package unnamed;

/** Collects the audio settings; build validates them as MultiTaskHandler.buildAudioConfig does. */
public final class AudioSettingsBuilder {
    public Integer source;
    public Integer captureSampleRate;
    public Integer encodeSampleRate;
    public Integer channelCount;
    public Integer sourceFormat;

    /** The kind argument is 0, the only kind. */
    public AudioSettingsBuilder(int kind) {
    }

    public AudioSettings build() {
        // Arguments follow that constructor's order, with sourceFormat first, not the order of the
        // fields.
        return new MultiTaskHandler(sourceFormat, source, captureSampleRate, encodeSampleRate, channelCount, 0).buildAudioConfig();
    }
}
