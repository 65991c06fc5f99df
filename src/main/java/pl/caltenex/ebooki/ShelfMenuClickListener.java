package pl.caltenex.ebooki;

import android.view.View;

/**
 * Listener on menu click.
 */
final class ShelfMenuClickListener implements View.OnClickListener {
	
	/** Mother activity. */
	final ProductionBookShelfActivity activity;
	
	/**
	 * Constructor.
	 * @param activity Mother activity
	 */
	ShelfMenuClickListener(ProductionBookShelfActivity activity) {
		this.activity = activity;
	}
	
	/** {@inheritDoc} */
	@Override
	public final void onClick(View v) {
		// The menu button only opens the logout dialog; which view was clicked is not checked.
		activity.showLogoutDialog();
	}
	
}
