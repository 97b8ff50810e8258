package unnamed;

/** A camera's static metadata; CameraMetadataImpl reads it from the camera's characteristics. */
public interface CameraMetadata {
}
