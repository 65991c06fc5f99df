/*
 * Shows the book menu overlay when the menu button is pressed; hideBookMenu sets it back to GONE.
 */
package pl.caltenex.ebooki.task;

import android.view.View;

import pl.caltenex.ebooki.splash.R;

final class MenuButtonClickListener implements View.OnClickListener {
	
	final NativeInteractionActivity activity;

	public MenuButtonClickListener(NativeInteractionActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		activity.findViewById(R.id.book_menu).setVisibility(View.VISIBLE);		
	}
}
