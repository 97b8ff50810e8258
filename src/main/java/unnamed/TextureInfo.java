/*
 * An immutable record pairing a GL texture id with its framebuffer id and their width and height.
 */
package unnamed;

/** A GL texture and the framebuffer it is attached to. */
public final class TextureInfo {
    public final int texId;
    public final int fboId;
    public final int width;
    public final int height;

    public TextureInfo(int texId, int fboId, int width, int height) {
        this.texId = texId;
        this.fboId = fboId;
        this.width = width;
        this.height = height;
    }
}
