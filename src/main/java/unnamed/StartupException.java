/*
 * Unchecked wrapper whose message is taken from the cause's toString().
 */
package unnamed;

public final class StartupException extends RuntimeException {
    public StartupException(Throwable cause) {
        super(cause);
    }
}
