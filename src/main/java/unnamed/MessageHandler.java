/*
 * Binary-level handler registered per channel name; HandlerAdapter is the implementation that
 * decodes.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface MessageHandler {
    void handleEventChannelMessage(ByteBuffer message, MessageReply reply);
}
