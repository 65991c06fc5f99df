/*
 * Relays book view events to the activity: a page change updates the page label, and any other
 * book event first takes focus away from the page number field and toggles the soft keyboard
 * before refreshing the label.
 */
package pl.caltenex.ebooki;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

final class FocusCallbacks implements BookViewListener {
    final MBookActivity activity;

    FocusCallbacks(MBookActivity activity) {
        this.activity = activity;
    }

    public final void onPageChanged(int page, boolean isDescending, boolean sounds) {
        this.activity.setPageLabel(page, isDescending, sounds);
    }

    public final void onBookEvent() {
        if (this.activity.pageRangeInput.isFocused()) {
            this.activity.pageRangeInput.clearFocus();
            InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInputFromWindow(this.activity.pageRangeInput.getApplicationWindowToken(), InputMethodManager.SHOW_IMPLICIT, 0);
            }
        }
        this.activity.refreshPageLabel();
    }
}
