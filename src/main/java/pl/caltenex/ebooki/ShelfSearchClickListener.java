package pl.caltenex.ebooki;

import android.view.View;
import android.widget.EditText;

/**
 * Listener on Search click.
 */
final class ShelfSearchClickListener implements View.OnClickListener {

	/** Mother activity. */
	final ProductionBookShelfActivity activity;
	/** Input box. */
	final EditText input;
	
	/**
	 * Constructor.
	 * 
	 * @param activity Mother activity
	 * @param input Input box
	 */
	ShelfSearchClickListener(ProductionBookShelfActivity activity, EditText input) {
		this.activity = activity;
		this.input = input;
	}
	
	/** {@inheritDoc} */
	@Override
	public final void onClick(View v) {
		// The text is read first, then the dialog is hidden and the search runs; an empty string
		// is passed on as is.
		String search = input.getText().toString();
		activity.hideDialog();
		ProductionBookShelfActivity.submitCode(activity, search);
	}
	
}
