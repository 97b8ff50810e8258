/*
 * A single blocking submit; the meaning of the boolean is left to implementations.
 */
package unnamed;

/** Hands capture requests to the camera. */
public interface RequestSubmitter {
    boolean submitBlocking(CaptureRequestSpec request);
}
