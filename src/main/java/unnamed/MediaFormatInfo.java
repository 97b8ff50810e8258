package unnamed;

/** The format a codec is created for. */
public final class MediaFormatInfo {
}
