/*
 * The calls a chain makes on one shader program: frames and end of stream come in, output textures
 * are released back, and FlushTask drives flush.
 */
package unnamed;

/** A shader program in a chain, as its neighbours drive it. */
public interface FrameShaderProgram {
    void queueInputFrame(GlContextProvider contextProvider, TextureInfo texture, long presentationTimeUs);

    void signalEndOfCurrentInputStream();

    void releaseOutputFrame(TextureInfo texture);

    void flush();
}
