/*
 * Builds a platform loudness controller for one audio session.
 */
package unnamed;

import android.media.LoudnessCodecController;

public final class LoudnessControllers {
    private LoudnessControllers() {
    }

    /** A platform loudness controller for the audio session; updates reach the listener directly. */
    public static LoudnessCodecController create(int sessionId, LoudnessUpdateListener listener) {
        // Runnable::run as the executor calls the listener on whichever thread the platform
        // delivers the update on.
        return LoudnessCodecController.create(sessionId, Runnable::run, listener);
    }
}
