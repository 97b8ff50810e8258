/*
 * Converts one message to a ByteBuffer and back; StandardCodec implements it.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface ValueCodec {
    ByteBuffer encodeMessage(Object message);

    Object decodeMessage(ByteBuffer message);
}
