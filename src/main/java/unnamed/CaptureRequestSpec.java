package unnamed;

import android.hardware.camera2.CaptureRequest;

import java.util.Map;

/** What one capture asks for: its own request parameters. */
public record CaptureRequestSpec(Map<CaptureRequest.Key<?>, Object> parameters) {
}
