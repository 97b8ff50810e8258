/*
 * Forwards both stream events to the same onBufferEmptying call, ignoring the track and the frame
 * count; handler.extra must be an AudioTrackHolder when an event arrives, or the cast throws.
 */
package unnamed;

import android.media.AudioTrack;

/** Tells the handler's track holder when its track asks for data or is torn down. */
public final class TrackStreamCallback extends AudioTrack.StreamEventCallback {
    private final MultiRoleHandler handler;

    public TrackStreamCallback(MultiRoleHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onDataRequest(AudioTrack track, int sizeInFrames) {
        ((AudioTrackHolder) handler.extra).onBufferEmptying();
    }

    @Override
    public void onTearDown(AudioTrack track) {
        ((AudioTrackHolder) handler.extra).onBufferEmptying();
    }
}
