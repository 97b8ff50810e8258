/*
 * Wraps a producer's flush as a Runnable so it can be handed to an executor; the kind argument is
 * not stored.
 */
package unnamed;

/** Kind 0, the only one used: flushes the producer. */
public final class FlushTask implements Runnable {
    private final FrameShaderProgram producer;

    public FlushTask(FrameShaderProgram producer, int kind) {
        this.producer = producer;
    }

    @Override
    public void run() {
        producer.flush();
    }
}
