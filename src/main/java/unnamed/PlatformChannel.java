/*
 * Binds a named channel on the messenger to a CallHandler. Each message is decoded into a
 * MultiValue call, and the handler answers through a CallResult whose methods each send one reply.
 * All encoding goes through the shared StandardCodec instance.
 */
package unnamed;

import android.util.Log;

import java.nio.ByteBuffer;

/** A named method channel over a messenger, using the standard codec. */
public final class PlatformChannel {
    public final Messenger messenger;
    public final String name;
    public final StandardCodec codec = StandardCodec.INSTANCE;
    public final int kind;

    public PlatformChannel(Messenger messenger, String name, int kind) {
        this.messenger = messenger;
        this.name = name;
        this.kind = kind;
    }

    /**
     * Each incoming call is decoded and handed to handler with a result that encodes its answer.
     * A handler that throws is answered with an error envelope. Null removes the handler.
     */
    public void setHandler(CallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            // Decoding runs before the try, so only exceptions thrown by the handler itself get
            // the error reply below.
            MultiValue call = codec.decodeMethodCall(message);
            try {
                handler.onMethodCall(call, new CallResult() {
                    @Override
                    public void success(Object result) {
                        reply.reply(codec.encodeSuccess(result));
                    }

                    @Override
                    public void error(String code, String errorMessage, Object details) {
                        reply.reply(codec.encodeError(code, errorMessage, details));
                    }

                    @Override
                    public void notImplemented() {
                        // notImplemented answers with a null reply rather than an encoded
                        // envelope.
                        reply.reply(null);
                    }
                });
            } catch (RuntimeException e) {
                Log.e("MethodChannel#" + name, "Failed to handle method call", e);
                // The error code is the literal "error" and the message is the exception's own,
                // which may be null.
                reply.reply(codec.encodeError("error", e.getMessage(), null));
            }
        });
    }
}
