/*
 * Buffers the bytes peeked from reader so that repeated peeks reuse them; peekFully grows the
 * buffer as needed, tops it up from reader, then copies the bytes out and advances peekPosition.
 */
package unnamed;

import java.io.EOFException;
import java.util.Arrays;

/**
 * A DataReader seen from position on. Peeks read ahead without moving position: the bytes read
 * are kept, so peeking again from peekPosition 0 sees the same bytes.
 */
public final class StreamExtractorInput {
    private final DataReader reader;
    public final long length;
    public long position;
    public int peekPosition;
    private byte[] peekBuffer = new byte[64];
    private int peekLength;

    public StreamExtractorInput(DataReader reader, long position, long length) {
        this.reader = reader;
        this.position = position;
        this.length = length;
    }

    public void peekFully(byte[] target, int offset, int count) throws EOFException {
        final var end = peekPosition + count;
        // Growth at least doubles the buffer: peekPosition 60 with count 10 needs 70 bytes and
        // grows 64 to 128.
        if (end > peekBuffer.length) {
            peekBuffer = Arrays.copyOf(peekBuffer, Math.max(end, peekBuffer.length * 2));
        }
        while (peekLength < end) {
            final var read = reader.read(peekBuffer, peekLength, end - peekLength);
            // At end of stream the bytes already read stay buffered, and peekPosition is left
            // unchanged.
            if (read == -1) {
                throw new EOFException();
            }
            peekLength += read;
        }
        System.arraycopy(peekBuffer, peekPosition, target, offset, count);
        peekPosition = end;
    }
}
