/*
 * Closes the sticky note dialog when the user confirms in the text field, either with an Enter key
 * event or with the keyboard's Done action.
 */
package pl.caltenex.ebooki.task;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class EditorActionListener implements TextView.OnEditorActionListener {

    final StickyNoteDialog dialog;

    EditorActionListener(StickyNoteDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent e) {
        boolean result = false;
        // The event is null for plain IME actions, so it is checked before its key code is read.
        if ((e != null && e.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
        	dialog.dismiss();
        	result = true;
        }
        return result;
    }

}
