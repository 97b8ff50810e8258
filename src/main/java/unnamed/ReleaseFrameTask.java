/*
 * Runnable that returns one texture to the shader program in chain.secondary through
 * releaseOutputFrame, on whatever thread runs the task.
 */
package unnamed;

/** Kind 0, the only one used: gives a processed frame back to the chain's producer. */
public final class ReleaseFrameTask implements Runnable {
    private final MultiRoleHandler chain;
    private final TextureInfo texture;

    public ReleaseFrameTask(int kind, MultiRoleHandler chain, TextureInfo texture) {
        this.chain = chain;
        this.texture = texture;
    }

    @Override
    public void run() {
        ((FrameShaderProgram) chain.secondary).releaseOutputFrame(texture);
    }
}
