package unnamed;

/** State of the camera graph a request belongs to; nothing here reads it yet. */
public final class GraphState {
}
