/*
 * Adapts a typed IncomingHandler to the binary MessageHandler interface: the owner's codec decodes
 * each incoming buffer, and the reply is wrapped so the handler's answer is encoded before it goes
 * back.
 */
package unnamed;

import java.nio.ByteBuffer;

/** Kind 6: a message channel's (MultiRoleHandler kind 5) handler, decoding for handler and encoding its answer. */
public final class HandlerAdapter implements MessageHandler {
    private final MultiRoleHandler owner;
    private final IncomingHandler handler;

    public HandlerAdapter(int kind, MultiRoleHandler owner, IncomingHandler handler, boolean unused) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public void handleEventChannelMessage(ByteBuffer message, MessageReply reply) {
        // Requires owner.extra to be a ValueCodec; the same owner is passed to ReplyWrapper so
        // that decoding and encoding use the same channel.
        handler.onMessage(((ValueCodec) owner.extra).decodeMessage(message), new ReplyWrapper(1, owner, reply));
    }
}
