package unnamed;

import android.hardware.camera2.CaptureRequest;

import java.util.Map;

/** The request parameters in force after one change. */
public record ParameterUpdate(UpdateMode mode, Map<CaptureRequest.Key<?>, Object> values) {
}
