/*
 * Keeps the AudioTrack given at construction; each subclass decides how to react in
 * onBufferEmptying.
 */
package unnamed;

import android.media.AudioTrack;

/** Owns an offloaded AudioTrack and is told when the track's buffer runs low. */
public abstract class AudioTrackHolder {
    public final AudioTrack audioTrack;

    protected AudioTrackHolder(AudioTrack audioTrack) {
        this.audioTrack = audioTrack;
    }

    public abstract void onBufferEmptying();
}
