package unnamed;

/** Listeners for capture results; this app registers none. */
public final class CaptureListeners {
}
