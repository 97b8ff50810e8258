/*
 * Callbacks from a shader program back to its frame source.
 */
package unnamed;

/** What a shader program tells the one feeding it frames. */
public interface ShaderInputListener {
    void onReadyToAcceptInputFrame();

    void onInputFrameProcessed(TextureInfo texture);

    void onFlush();
}
