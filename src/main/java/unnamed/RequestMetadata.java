package unnamed;

import android.hardware.camera2.CaptureRequest;

import java.util.Map;

/** Parameters every request of a graph carries. */
public record RequestMetadata(Map<CaptureRequest.Key<?>, Object> parameters) {
}
