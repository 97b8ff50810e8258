/*
 * Exposes the name of a codec created for an export.
 */
package unnamed;

/** A codec created for an export. */
public interface MediaCodecWrapper {
    String getName();
}
