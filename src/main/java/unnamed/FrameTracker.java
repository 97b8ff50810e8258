package unnamed;

/** Tracks frames of submitted requests; this app reads no capture results. */
public final class FrameTracker {
}
