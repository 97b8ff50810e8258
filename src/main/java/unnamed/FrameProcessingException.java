/*
 * A checked exception that only wraps the cause of a frame processing failure.
 */
package unnamed;

public final class FrameProcessingException extends Exception {
    public FrameProcessingException(Throwable cause) {
        super(cause);
    }
}
