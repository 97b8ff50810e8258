package unnamed;

/** The requested audio source settings. */
public final class AudioSourceConfig {
}
