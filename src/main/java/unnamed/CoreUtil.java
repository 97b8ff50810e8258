/*
 * Small GL and list helpers for drawing frames: a full-screen quad, identity matrices, framebuffer
 * binding and clearing, error checks and list mapping.
 */
package unnamed;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.util.ArrayList;
import java.util.List;

public final class CoreUtil {
    private CoreUtil() {
    }

    /** The four corners of normalized device space as a triangle strip, x y z w each. */
    public static float[] getNormalizedCoordinateBounds() {
        // A new array on each call. The order bottom-left, bottom-right, top-left, top-right draws
        // as a GL_TRIANGLE_STRIP.
        return new float[]{-1, -1, 0, 1, 1, -1, 0, 1, -1, 1, 0, 1, 1, 1, 0, 1};
    }

    public static float[] createIdentityMatrix() {
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        return matrix;
    }

    public static void focusFramebuffer(int fboId, int width, int height) {
        // Setting the viewport together with the binding keeps drawing inside width by height of
        // the bound target; fboId 0 is the default framebuffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboId);
        GLES20.glViewport(0, 0, width, height);
    }

    public static void clearBuffers() {
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    public static void checkGlError() {
        // glGetError returns one error flag per call, so other errors may still be pending after
        // this check.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new IllegalStateException("glError: " + error);
        }
    }

    public static List<Object> transformList(List<?> list, SharedFunction function) {
        List<Object> result = new ArrayList<>(list.size());
        for (Object item : list) {
            result.add(function.apply(item));
        }
        return result;
    }
}
