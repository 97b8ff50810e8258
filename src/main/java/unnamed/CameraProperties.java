/*
 * Wraps one CameraMetadata, fixed at construction and never replaced.
 */
package unnamed;

/** One camera's properties, as zoom reads them. */
public final class CameraProperties {
    public final CameraMetadata metadata;

    public CameraProperties(CameraMetadata metadata) {
        this.metadata = metadata;
    }
}
