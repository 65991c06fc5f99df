/*
 * Commits an inline folder rename when the editor reports done or search, or when Enter is pressed
 * down. The label takes the typed text, the model renames the folder, the adapter rebuilds and
 * redraws, and the code entry is hidden.
 */
package pl.caltenex.ebooki;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import pl.caltenex.ebooki.bookshelf.Bookshelf;

/**
 * Listener for pressing Enter on the "Edit title" input. This does an inline
 * rename of the folder.
 * 
 */
final class TitleEditActionListener implements TextView.OnEditorActionListener {

	final BookShelfBaseAdapter adapter;
	final TextView titleView;
	final EditTextBackEvent titleEdit;
	final Bookshelf folder;

	TitleEditActionListener(BookShelfBaseAdapter adapter,
			TextView titleView, EditTextBackEvent titleEdit, Bookshelf folder) {
		this.adapter = adapter;
		this.titleView = titleView;
		this.titleEdit = titleEdit;
		this.folder = folder;
	}

	@Override
	public final boolean onEditorAction(TextView arg0, int actionId,
			KeyEvent event) {
		// Enter counts only on ACTION_DOWN with a non-null event, so one key press commits once.
		if (actionId == EditorInfo.IME_ACTION_DONE
				|| actionId == EditorInfo.IME_ACTION_SEARCH
				|| (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event
						.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			titleView.setText(titleEdit.getText());
			adapter.model.renameFolder(folder,
                    titleEdit.getText().toString());
			// Rebuilding re-sorts the folders, since the comparator orders them by name.
			adapter.rebuildVisible(adapter.items);
			adapter.notifyDataSetChanged();
			adapter.activity.hideCodeEntry();
			// True marks the action handled; other actions return false.
			return true;
		}
		return false;
	}
}
