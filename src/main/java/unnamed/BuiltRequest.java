package unnamed;

import android.hardware.camera2.CaptureRequest;

import java.util.Map;

/** A request ready to hand to the camera named by tag: template and merged parameters. */
public record BuiltRequest(TextHelper tag, int template, Map<CaptureRequest.Key<?>, Object> parameters) {
}
