/*
 * Keeps the live parameter map. update overwrites and adds keys, and remove drops them. Each
 * returns a copy, so later changes leave earlier ParameterUpdates as they were.
 */
package unnamed;

import android.hardware.camera2.CaptureRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** The parameters capture requests carry; each change answers the parameters then in force. */
public final class RequestParameters {
    public final Map<CaptureRequest.Key<?>, Object> values = new HashMap<>();

    public ParameterUpdate update(Map<CaptureRequest.Key<?>, ?> changes, UpdateMode mode) {
        values.putAll(changes);
        return new ParameterUpdate(mode, new HashMap<>(values));
    }

    public ParameterUpdate remove(Set<?> keys) {
        values.keySet().removeAll(keys);
        // Removals always report UpdateMode.DEFAULT; keys that are absent are ignored.
        return new ParameterUpdate(UpdateMode.DEFAULT, new HashMap<>(values));
    }
}
