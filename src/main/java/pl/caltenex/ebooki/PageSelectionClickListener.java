package pl.caltenex.ebooki;

import android.view.View;

/**
 * Click listener on PageSelectionActivity.
 */
final class PageSelectionClickListener implements android.view.View.OnClickListener {
	
	/** Mother activity. */
	final PageSelectionActivity activity;
	
	/**
	 * Constructor.
	 * 
	 * @param activity Mother activity
	 */
	PageSelectionClickListener(PageSelectionActivity activity) {
		this.activity = activity;
	}

	/** {@inheritDoc} */
	@Override
	public final void onClick(View v) {
		// Any click on the bound view ends the selection; which view was clicked is not checked.
		activity.returnToShelf();
	}
	
}
