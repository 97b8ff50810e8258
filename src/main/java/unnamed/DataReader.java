package unnamed;

/** A source of bytes. */
public interface DataReader {
    /** Reads up to length bytes into buffer at offset; the count read, or -1 at the end. */
    int read(byte[] buffer, int offset, int length);
}
