/*
 * Swaps a folder's title label for its edit field, copies the current text in, registers both as
 * the activity's codeLabel and codeInput, and asks for the soft keyboard.
 */
package pl.caltenex.ebooki;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Long click listener for folder. Causes the title to go into "title edit"
 * mode.
 * 
 */
final class TitleEditLongClickListener implements View.OnLongClickListener {

	final BookShelfBaseAdapter adapter;
	final TextView titleView;
	final EditTextBackEvent titleEdit;
	
	TitleEditLongClickListener(BookShelfBaseAdapter adapter,
			TextView titleView, EditTextBackEvent titleEdit) {
		this.adapter = adapter;
		this.titleView = titleView;
		this.titleEdit = titleEdit;
	}

	@Override
	public final boolean onLongClick(View ourView) {
        // If a code entry was already open, this long press only closes it and does not start
        // editing.
        if (adapter.activity.hideCodeEntry()) {
            return false;
        }
        titleView.setVisibility(View.GONE);
        titleEdit.setVisibility(View.VISIBLE);
        titleEdit.setText(titleView.getText());
        adapter.activity.codeLabel = titleView;
        adapter.activity.codeInput = titleEdit;
        // The keyboard is requested only when focus was actually granted.
        if (titleEdit.requestFocus()) {
            ((InputMethodManager) adapter.activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .showSoftInput(titleEdit, 0);
        }
        // False leaves the long click unconsumed.
        return false;
	}
}
