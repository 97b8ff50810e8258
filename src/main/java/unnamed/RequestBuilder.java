/*
 * Turns a capture request spec into a BuiltRequest by merging four parameter maps into a fresh
 * map, tagged and given the config's template.
 */
package unnamed;

import android.hardware.camera2.CaptureRequest;

import java.util.HashMap;
import java.util.Map;

/** Builds one camera's requests; later parameter layers override earlier ones. */
public final class RequestBuilder {
    private final TextHelper tag;
    private final CameraGraphConfig config;
    private final RequestProcessorAdapter adapter;

    // The rest serve capture results, which this app never reads.
    public RequestBuilder(CaptureListeners listeners, GraphState state, TextHelper tag, CameraGraphConfig config,
            FrameTracker tracker, RequestProcessorAdapter adapter, CameraMetadata metadata, Object a, Object b) {
        this.tag = tag;
        this.config = config;
        this.adapter = adapter;
    }

    // The number, the flag and a and b have no use for this app's one caller.
    public BuiltRequest build(int number, CaptureRequestSpec spec, boolean flag, Map<?, ?> a, Map<?, ?> b,
            Map<?, ?> defaults, Map<?, ?> required) {
        // A new map for every build, so built requests never share parameters.
        final var parameters = new HashMap<CaptureRequest.Key<?>, Object>();
        // The order sets precedence: defaults, then the graph's metadata, the spec's own
        // parameters, then required. For example, a key set to 1 in defaults and 2 in required
        // ends as 2. All four maps must be non-null.
        for (Map<?, ?> layer : new Map<?, ?>[] {defaults, adapter.metadata().parameters(), spec.parameters(), required}) {
            layer.forEach((key, value) -> parameters.put((CaptureRequest.Key<?>) key, value));
        }
        return new BuiltRequest(tag, config.template(), parameters);
    }
}
