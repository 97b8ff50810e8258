/*
 * One class serves two roles chosen by kind, though no method checks kind.
 */
package unnamed;

import java.nio.ByteBuffer;

/**
 * Kind 0 is the binary messenger handed to channels and passes everything to the messenger in
 * target. Kind 1 is the incoming handler of a channel whose owner (target) has no handler of its
 * own, so every message is answered with null.
 */
public final class MessengerAdapter implements Messenger, IncomingHandler {
    public final int kind;
    public final Object target;

    public MessengerAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Valid only when target is a Messenger; the cast fails for any other target because kind is
     * not checked.
     */
    @Override
    public void send(String channel, ByteBuffer message, MessageReply callback) {
        ((Messenger) target).send(channel, message, callback);
    }

    @Override
    public void setMessageHandler(String channel, MessageHandler handler) {
        ((Messenger) target).setMessageHandler(channel, handler);
    }

    @Override
    public void onMessage(Object message, ReplyCallback reply) {
        // Answers null for every message, whatever its kind or content.
        reply.reply(null);
    }
}
