/*
 * Callbacks flowing downstream; presentation times are in microseconds.
 */
package unnamed;

/** What a shader program tells the one taking its output frames. */
public interface ShaderOutputListener {
    void onOutputFrameAvailable(TextureInfo texture, long presentationTimeUs);

    void onCurrentOutputStreamEnded();
}
