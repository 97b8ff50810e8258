/*
 * Looks up the InputMethodManager once, at construction, and keeps a mutable slot for the latest
 * input connection.
 */
package unnamed;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/** The view's text input: the input method manager and the connection last given to the IME. */
public final class TextInputPlugin {
    public final InputMethodManager mImm;
    public InputConnectionAdaptor lastInputConnection;

    public TextInputPlugin(Context context) {
        mImm = context.getSystemService(InputMethodManager.class);
    }
}
