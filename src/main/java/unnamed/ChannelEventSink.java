/*
 * Encodes each event or error with the channel's codec and sends it on the channel's name through
 * its messenger, expecting no reply.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

/** An event channel's (MultiRoleHandler kind 15) sink: it reaches Dart only while it is the active sink. */
public final class ChannelEventSink {
    private final MultiRoleHandler owner;

    public ChannelEventSink(MultiRoleHandler owner) {
        this.owner = owner;
    }

    public void success(Object event) {
        send(((PlatformChannel) owner.extra).codec.encodeSuccess(event));
    }

    public void error(String code, String message, Object details) {
        send(((PlatformChannel) owner.extra).codec.encodeError(code, message, details));
    }

    public void endOfStream() {
        send(null);
    }

    private void send(ByteBuffer message) {
        // owner.primary holds the sink now in use, so a sink that has been replaced or cleared
        // drops everything sent to it.
        if (((AtomicReference<?>) owner.primary).get() == this) {
            final var channel = (PlatformChannel) owner.extra;
            channel.messenger.send(channel.name, message, null);
        }
    }
}
