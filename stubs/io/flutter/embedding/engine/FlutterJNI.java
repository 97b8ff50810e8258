/*
 * Stand-in for the Flutter engine's JNI bridge: the engine is a host that no registry here serves.
 * It keeps the members the app calls, and a Dart side for tests and the start command:
 * sendToApp delivers a message on a channel as Dart would, answerFor reads what the app answered,
 * sent records what the app sent to Dart, and dartHandler (when set) gives Dart's answers.
 */
package io.flutter.embedding.engine;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import unnamed.AccessibilityAction;

public class FlutterJNI {
    public interface PlatformMessageHandler {
        void handleMessageFromDart(String channel, ByteBuffer message, int replyId);

        void handlePlatformMessageResponse(int replyId, ByteBuffer reply);
    }

    /** Each semantics action as {id, action, data}. */
    public final List<Object[]> semanticsActions = new ArrayList<>();
    /** Each message the app sent to Dart as {channel, bytes}. */
    public final List<Object[]> sent = new ArrayList<>();
    public BiFunction<String, ByteBuffer, ByteBuffer> dartHandler;
    private final Map<Integer, ByteBuffer> answers = new HashMap<>();
    private PlatformMessageHandler handler;
    private int nextReplyId = 1;

    public void setPlatformMessageHandler(PlatformMessageHandler handler) {
        this.handler = handler;
    }

    public void dispatchSemanticsAction(int id, AccessibilityAction action) {
        dispatchSemanticsAction(id, action, null);
    }

    /**
     * The real class hands the action to the engine; this stub only records it.
     */
    public void dispatchSemanticsAction(int id, AccessibilityAction action, Object args) {
        semanticsActions.add(new Object[]{id, action, args});
    }

    public void dispatchPlatformMessage(String channel, ByteBuffer message, int position, int responseId) {
        synchronized (sent) {
            sent.add(new Object[]{channel, copy(message)});
        }
        // The real class hands the message to the engine and the reply arrives later; this stub
        // answers at once on the calling thread, with null when dartHandler is unset.
        if (responseId != 0) {
            ByteBuffer reply = dartHandler == null ? null : dartHandler.apply(channel, copy(message));
            handler.handlePlatformMessageResponse(responseId, reply);
        }
    }

    public void invokePlatformMessageResponseCallback(int responseId, ByteBuffer message, int position) {
        synchronized (answers) {
            answers.put(responseId, copy(message));
        }
    }

    /** Dart's side: delivers a message to the app and gives the id its answer will carry. */
    public int sendToApp(String channel, ByteBuffer message) {
        int replyId;
        synchronized (answers) {
            replyId = nextReplyId++;
        }
        handler.handleMessageFromDart(channel, message, replyId);
        return replyId;
    }

    public boolean hasAnswer(int replyId) {
        synchronized (answers) {
            return answers.containsKey(replyId);
        }
    }

    /** The app's answer to a message from sendToApp; null when the app answered with nothing. */
    public ByteBuffer answerFor(int replyId) {
        synchronized (answers) {
            return answers.get(replyId);
        }
    }

    private static ByteBuffer copy(ByteBuffer message) {
        if (message == null) {
            return null;
        }
        ByteBuffer copy = ByteBuffer.allocateDirect(message.limit());
        copy.put(message.duplicate().position(0));
        copy.flip();
        return copy;
    }
}
