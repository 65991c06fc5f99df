/*
 * Prepares the page number field for typing when it gains focus by clearing its text and toggling
 * the soft keyboard, and has the activity restore the page label when focus leaves.
 */
package pl.caltenex.ebooki;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class SearchFocusChangeListener implements View.OnFocusChangeListener {
    final MBookActivity activity;

    SearchFocusChangeListener(MBookActivity activity) {
        this.activity = activity;
    }

    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            activity.pageRangeInput.setText("");
            InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInputFromWindow(this.activity.pageRangeInput.getApplicationWindowToken(), InputMethodManager.SHOW_IMPLICIT, 0);
            }
        } else {
            this.activity.refreshPageLabel();
        }

    }
}
