/*
 * The IME's editing connection for FlutterViewHost, backed by its own Editable whose caret starts
 * at 0. The public movement helpers move or extend the selection by characters or by lines and
 * return false when there is no selection. Editor actions such as Done are forwarded to Dart as
 * method calls on the text input channel.
 */
package unnamed;

import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;

/** The IME's connection to the view's text field, editing editable under editorInfo's settings. */
public final class InputConnectionAdaptor extends BaseInputConnection {
    public final Editable editable = new SpannableStringBuilder();
    public final EditorInfo editorInfo;
    private final FlutterViewHost view;

    public InputConnectionAdaptor(FlutterViewHost view, EditorInfo editorInfo) {
        // true marks this as a full editor, so BaseInputConnection edits the Editable returned by
        // getEditable.
        super(view, true);
        this.view = view;
        this.editorInfo = editorInfo;
        // A new field's cursor is at its start.
        Selection.setSelection(editable, 0);
    }

    @Override
    public Editable getEditable() {
        return editable;
    }

    // Both movements collapse the selection unless shift is down or text is selected; then they extend it.
    public boolean handleHorizontalMovement(boolean isLeft, boolean isShiftPressed) {
        final int start = Selection.getSelectionStart(editable);
        final int end = Selection.getSelectionEnd(editable);
        // Selection offsets are -1 when no selection is set; returning false tells the caller the
        // key was not used.
        if (start < 0 || end < 0) {
            return false;
        }
        // getOffsetBefore and getOffsetAfter step over whole characters, such as surrogate pairs,
        // and stop at 0 and at the text's length.
        final int newEnd = isLeft ? TextUtils.getOffsetBefore(editable, end) : TextUtils.getOffsetAfter(editable, end);
        // Example: a caret at 3 moved left without shift becomes 2..2; a selection 1..4 moved
        // right keeps anchor 1 and becomes 1..5.
        setSelection(start == end && !isShiftPressed ? newEnd : start, newEnd);
        return true;
    }

    public boolean handleVerticalMovement(boolean isUp, boolean isShiftPressed) {
        final int start = Selection.getSelectionStart(editable);
        final int end = Selection.getSelectionEnd(editable);
        if (start < 0 || end < 0) {
            return false;
        }
        // Lines break only at newlines.
        final var layout = StaticLayout.Builder.obtain(editable, 0, editable.length(), new TextPaint(), Integer.MAX_VALUE).build();
        // The layout is rebuilt on every call from the current text with unlimited width, so line
        // moves follow only the newlines.
        if (start != end || isShiftPressed) {
            if (isUp) {
                Selection.extendUp(editable, layout);
            } else {
                Selection.extendDown(editable, layout);
            }
        } else if (isUp) {
            Selection.moveUp(editable, layout);
        } else {
            Selection.moveDown(editable, layout);
        }
        return true;
    }

    @Override
    public boolean performEditorAction(int action) {
        // Sends the action code as the arguments of a "TextInputClient.performAction" call, with
        // no reply callback, and always reports the action as handled.
        view.getBinaryMessenger().send("flutter/textinput", StandardCodec.INSTANCE.encodeMethodCall(new MultiValue("TextInputClient.performAction", action)), null);
        return true;
    }
}
