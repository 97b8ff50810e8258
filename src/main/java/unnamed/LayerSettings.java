/*
 * Immutable per-layer values: alpha scale is read through a getter, and the anchors are public
 * final fields.
 */
package unnamed;

/** A layer's opacity and where its centre lies in the output frame (-1..1 on each axis). */
public final class LayerSettings {
    private final float alphaScale;
    public final float anchorX;
    public final float anchorY;

    public LayerSettings(float alphaScale, float anchorX, float anchorY) {
        this.alphaScale = alphaScale;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    public float getAlphaScale() {
        return alphaScale;
    }
}
