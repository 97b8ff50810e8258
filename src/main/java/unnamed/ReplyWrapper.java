/*
 * Converts replies across a message channel with the codec in owner.extra. For the ByteBuffer
 * overload target must be a ReplyCallback, and for the Object overload a MessageReply; otherwise
 * the cast throws.
 */
package unnamed;

import java.nio.ByteBuffer;

/**
 * For a message channel (MultiRoleHandler kind 5): kind 0 decodes Dart's answer for the
 * ReplyCallback in target; kind 1 encodes a handler's answer for the MessageReply in target.
 */
public final class ReplyWrapper implements MessageReply, ReplyCallback {
    private final MultiRoleHandler owner;
    private final Object target;

    public ReplyWrapper(int kind, MultiRoleHandler owner, Object target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void reply(ByteBuffer reply) {
        ((ReplyCallback) target).reply(((ValueCodec) owner.extra).decodeMessage(reply));
    }

    @Override
    public void reply(Object reply) {
        ((MessageReply) target).reply(((ValueCodec) owner.extra).encodeMessage(reply));
    }
}
