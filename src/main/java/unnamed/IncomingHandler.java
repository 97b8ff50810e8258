/*
 * Typed counterpart of MessageHandler; HandlerAdapter decodes the message before calling it.
 */
package unnamed;

/** Receives a decoded message from Dart and answers it through reply. */
public interface IncomingHandler {
    void onMessage(Object message, ReplyCallback reply);
}
