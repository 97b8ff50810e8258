/*
 * Counts down the replies of all responders to one key event and inserts the character once they
 * have all answered unhandled.
 */
package unnamed;

import android.view.KeyEvent;

/** Collects the responders' answers to one key event; if none handled it, the manager inserts it. */
public final class KeyReplyTracker {
    private final MultiRoleHandler manager;
    private final KeyEvent event;
    private int unreplied;
    private boolean handled;

    public KeyReplyTracker(MultiRoleHandler manager, KeyEvent event) {
        this.manager = manager;
        this.event = event;
        // Requires manager.secondary to be the KeyResponder array; the count starts at its length.
        unreplied = ((KeyResponder[]) manager.secondary).length;
    }

    void onResponse(boolean handled) {
        this.handled |= handled;
        // Example with two responders: false, then false, reaches 0 with handled still false and
        // inserts; any true makes handled stick, so nothing is inserted.
        if (--unreplied == 0 && !this.handled) {
            manager.insertCharacterFromKey(event);
        }
    }
}
