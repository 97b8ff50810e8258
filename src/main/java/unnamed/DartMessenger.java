/*
 * Connects FlutterJNI to the app's channels in both directions. A message from Dart finds its
 * handler by channel name and gets a reply that answers under Dart's reply id. A message sent with
 * a callback gets a fresh id, whose answer handlePlatformMessageResponse later passes on. Each map
 * has its own lock, so these calls may come from different threads.
 */
package unnamed;

import android.util.Log;

import io.flutter.embedding.engine.FlutterJNI;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Routes each message from Dart by channel name to the registered handler, with a reply that
 * answers through FlutterJNI, and matches Dart's replies to the messages the app sent.
 */
public final class DartMessenger implements Messenger, FlutterJNI.PlatformMessageHandler {
    public final FlutterJNI flutterJNI;
    private final Map<String, MessageHandler> handlers = new HashMap<>();
    private final Map<Integer, MessageReply> pendingReplies = new HashMap<>();
    private int nextReplyId = 1;

    public DartMessenger(FlutterJNI flutterJNI) {
        this.flutterJNI = flutterJNI;
        // Registering here means messages can arrive before any channel handler is set; those get
        // a null reply.
        flutterJNI.setPlatformMessageHandler(this);
    }

    @Override
    public void send(String channel, ByteBuffer message, MessageReply callback) {
        // Id 0 means no reply is wanted; ids start at 1, so a stored callback never gets 0.
        int replyId = 0;
        if (callback != null) {
            synchronized (pendingReplies) {
                replyId = nextReplyId++;
                pendingReplies.put(replyId, callback);
            }
        }
        // The size passed is limit(), which equals the message length only when position is 0.
        flutterJNI.dispatchPlatformMessage(channel, message, message == null ? 0 : message.limit(), replyId);
    }

    @Override
    public void setMessageHandler(String channel, MessageHandler handler) {
        synchronized (handlers) {
            if (handler == null) {
                handlers.remove(channel);
            } else {
                handlers.put(channel, handler);
            }
        }
    }

    @Override
    public void handleMessageFromDart(String channel, ByteBuffer message, int replyId) {
        MessageHandler handler;
        synchronized (handlers) {
            handler = handlers.get(channel);
        }
        MessageReply reply = answer -> flutterJNI.invokePlatformMessageResponseCallback(replyId, answer, answer == null ? 0 : answer.limit());
        if (handler == null) {
            // An unknown channel still gets a null reply, so Dart's call completes instead of
            // waiting.
            reply.reply(null);
            return;
        }
        try {
            handler.handleEventChannelMessage(message, reply);
        } catch (Exception e) {
            Log.e("DartMessenger", "Uncaught exception in binary message listener", e);
            reply.reply(null);
        }
    }

    @Override
    public void handlePlatformMessageResponse(int replyId, ByteBuffer reply) {
        MessageReply callback;
        synchronized (pendingReplies) {
            // remove fetches and forgets in one step, so an unknown or repeated id finds no
            // callback and is dropped.
            callback = pendingReplies.remove(replyId);
        }
        if (callback != null) {
            callback.reply(reply);
        }
    }
}
