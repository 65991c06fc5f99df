package pl.caltenex.ebooki;

import android.view.View;

/**
 * Listener hiding the dialog on click.
 */
final class ShelfReloadClickListener implements View.OnClickListener {
	
	/** Mother activity. */
	final ProductionBookShelfActivity activity;
	
	/**
	 * Constructor.
	 * @param activity Mother activity
	 */
	ShelfReloadClickListener(ProductionBookShelfActivity activity) {
		this.activity = activity;
	}
	
	/**{@inheritDoc} */
	@Override
	public final void onClick(View v) {
		// A click only hides the dialog; no reload starts here.
		activity.hideDialog();
	}
}
