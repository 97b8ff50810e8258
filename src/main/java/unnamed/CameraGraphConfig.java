package unnamed;

/** A camera graph's capture template (a CameraDevice.TEMPLATE_*) and the metadata its requests carry. */
public record CameraGraphConfig(int template, RequestMetadata requestMetadata) {
}
