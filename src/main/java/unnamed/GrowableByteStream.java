/*
 * Exposes ByteArrayOutputStream's internal array without copying; the array may be longer than
 * size() and is replaced whenever the stream grows.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

/** A byte stream whose buffer is handed out uncopied: its first size() bytes count. */
public final class GrowableByteStream extends ByteArrayOutputStream {
    public GrowableByteStream(int size) {
        super(size);
    }

    public byte[] getBuffer() {
        return buf;
    }
}
