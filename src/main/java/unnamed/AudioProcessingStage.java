package unnamed;

/** One stage of the audio processing chain. */
public interface AudioProcessingStage {
}
