/*
 * One link in the chain of key responders that KeyReplyTracker counts.
 */
package unnamed;

import android.view.KeyEvent;

/** Asks one party whether it handles a key event; the answer comes through callback. */
public interface KeyResponder {
    void handleEvent(KeyEvent event, ResponseCallback callback);
}
