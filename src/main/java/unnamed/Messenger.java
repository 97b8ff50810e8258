/*
 * Channels such as KeyEventChannel send through it, and MessageHandler instances such as
 * HandlerAdapter are registered on it by channel name.
 */
package unnamed;

import java.nio.ByteBuffer;

/**
 * The binary messenger that channels talk through: send posts a message to Dart, and a reply
 * callback, when given, receives Dart's answer.
 */
public interface Messenger {
    void send(String channel, ByteBuffer message, MessageReply callback);

    // A null handler removes the channel's handler.
    void setMessageHandler(String channel, MessageHandler handler);
}
