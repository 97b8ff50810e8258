/*
 * Computes one overlay layer's transform; frameSize must be set before the first call.
 */
package unnamed;

import android.opengl.Matrix;

/** Places a layer in the output frame: the full-frame quad scaled to the layer's size, centred on its anchor. */
public final class OverlayMatrixProvider {
    public FrameSize frameSize;

    public float[] getTransformationMatrix(FrameSize layerSize, LayerSettings settings) {
        final var matrix = CoreUtil.createIdentityMatrix();
        Matrix.translateM(matrix, 0, settings.anchorX, settings.anchorY, 0);
        // The float casts avoid integer division: a 540x960 layer in a 1080x1920 frame scales by
        // 0.5, not by 0.
        Matrix.scaleM(matrix, 0, (float) layerSize.width / frameSize.width, (float) layerSize.height / frameSize.height, 1);
        return matrix;
    }
}
