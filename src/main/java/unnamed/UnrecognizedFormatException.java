/*
 * A checked exception, so callers must handle it, carrying a message and the per-extractor failure
 * list as given.
 */
package unnamed;

import java.util.List;

/** No extractor could read the stream; sniffFailures holds why each one refused it. */
public final class UnrecognizedFormatException extends Exception {
    public final List<?> sniffFailures;

    public UnrecognizedFormatException(String message, List<?> sniffFailures) {
        super(message);
        this.sniffFailures = sniffFailures;
    }
}
