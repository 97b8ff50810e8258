/*
 * A focusable Android view that sends every key event to its keyboard manager first and uses the
 * normal View dispatch only when the manager does not consume it. Each time the IME asks for a
 * connection, the view builds a new InputConnectionAdaptor over itself and records it on its text
 * input plugin. The messenger it is given is exposed so the connection can send editor actions to
 * Dart.
 */
package unnamed;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

/** The Flutter view: each key event goes to its keyboard manager (MultiRoleHandler kind 25) first. */
public final class FlutterViewHost extends View {
    public final TextInputPlugin textInputPlugin;
    private final Messenger messenger;
    private final MultiRoleHandler keyboardManager;

    public FlutterViewHost(Context context, Messenger messenger) {
        super(context);
        this.messenger = messenger;
        textInputPlugin = new TextInputPlugin(context);
        keyboardManager = new MultiRoleHandler(this);
        // Key events go to the focused view only.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public Messenger getBinaryMessenger() {
        return messenger;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Each new connection replaces the plugin's previous one, so the plugin holds the most
        // recently created connection.
        return textInputPlugin.lastInputConnection = new InputConnectionAdaptor(this, outAttrs);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The || short-circuits: super only runs when the manager returns false, so a consumed
        // event never reaches the default View handling.
        return keyboardManager.dispatchKeyEvent2(event) || super.dispatchKeyEvent(event);
    }
}
