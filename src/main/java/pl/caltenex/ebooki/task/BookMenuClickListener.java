/*
 * Hides the book menu when the menu overlay layout itself is clicked; the menu button opens it
 * again.
 */
package pl.caltenex.ebooki.task;

import android.view.View;

final class BookMenuClickListener implements View.OnClickListener {
	final NativeInteractionActivity activity;
	public BookMenuClickListener(NativeInteractionActivity activity) {
		this.activity = activity;
	}
	public final void onClick(View v) {
		activity.hideBookMenu();		
	}
}
