/*
 * Handles the Done action of the page number field: the typed number is parsed and, if it lies
 * within the book view's first and last page, jumped to; otherwise an error dialog helper is built
 * and the page label restored. In both cases focus leaves the field and the action counts as
 * handled.
 */
package pl.caltenex.ebooki;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import pl.caltenex.ebooki.splash.R;

final class GoToPageEditorListener implements TextView.OnEditorActionListener {
    final MBookActivity activity;

    GoToPageEditorListener(MBookActivity activity) {
        this.activity = activity;
    }

    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            try {
                int page = Integer.parseInt(activity.pageRangeInput.getText().toString());
                BookView bookView = (BookView) activity.findViewById(R.id.bookView);
                // Out-of-range numbers share the catch below with non-numeric text, e.g. 130 with
                // pages 1 to 120, or "abc".
                if (page < bookView.getFirstPage() || page > bookView.getLastPage()) {
                    throw new Exception();
                } else {
                    bookView.jumpToPage(page);
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.toggleSoftInputFromWindow(activity.pageRangeInput.getApplicationWindowToken(), InputMethodManager.SHOW_IMPLICIT, 0);
                    }
                }
            } catch (Exception e) {
                final String title = activity.getString(R.string.error_title);
                final String message = activity.getString(R.string.goto_page_error_message);
                final String button = activity.getString(R.string.ok);
                final ErrorDialogHelper dialogHelper = new ErrorDialogHelper(activity, title, message, button);
                activity.refreshPageLabel();
            }
            // Runs after both success and error, so the field does not keep focus after Done.
            activity.pageRangeInput.clearFocus();
            return true;
        }
        // Other actions return false so the editor's default handling still runs.
        return false;
    }
}
