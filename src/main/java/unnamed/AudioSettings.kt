package unnamed

/** Audio settings: source, capture and encode sample rates in Hz, channel count, source format. */
class AudioSettings(
    @JvmField val audioSource: Int,
    @JvmField val captureSampleRate: Int,
    @JvmField val encodeSampleRate: Int,
    @JvmField val channelCount: Int,
    @JvmField val audioFormat: Int,
)
