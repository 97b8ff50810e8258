/*
 * Holds one texture handed to compositing; LayerFrame pairs it with that layer's settings.
 */
package unnamed;

/** A frame handed to the compositor, held as a texture. */
public final class InputFrame {
    public final TextureInfo texture;

    public InputFrame(TextureInfo texture) {
        this.texture = texture;
    }
}
