/*
 * Pairs one frame with its layer settings for compositing.
 */
package unnamed;

/** One layer to composite: its frame and its settings. */
public final class LayerFrame {
    public final InputFrame frame;
    public final LayerSettings settings;

    public LayerFrame(InputFrame frame, LayerSettings settings) {
        this.frame = frame;
        this.settings = settings;
    }
}
