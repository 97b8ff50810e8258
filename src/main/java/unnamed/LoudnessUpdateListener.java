/*
 * Lets a handler-supplied function decide the codec parameters returned for each loudness update.
 */
package unnamed;

import android.media.LoudnessCodecController;
import android.media.MediaCodec;
import android.os.Bundle;

/** Answers each loudness update with the parameters mapped through the handler's function. */
public final class LoudnessUpdateListener implements LoudnessCodecController.OnLoudnessCodecUpdateListener {
    private final MultiRoleHandler handler;

    public LoudnessUpdateListener(MultiRoleHandler handler) {
        this.handler = handler;
    }

    @Override
    public Bundle onLoudnessCodecUpdate(MediaCodec codec, Bundle parameters) {
        // Requires handler.secondary to be a SharedFunction returning a Bundle; the codec argument
        // is not used.
        return (Bundle) ((SharedFunction) handler.secondary).apply(parameters);
    }
}
