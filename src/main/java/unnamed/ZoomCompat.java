/*
 * Contract for zoom: its allowed range, applying or resetting it in request parameters, and the
 * current crop rectangle.
 */
package unnamed;

import android.graphics.Rect;

/** Zoom by cropping the sensor's active array. */
public interface ZoomCompat {
    float getMinZoom();

    float getMaxZoom();

    ParameterUpdate applyZoom(float zoom, RequestParameters parameters);

    ParameterUpdate resetZoom(RequestParameters parameters);

    Rect getCropRegion();
}
