/*
 * On accept, cancels the download for the book code the activity reports as currently modified;
 * cancel and neutral do nothing.
 */
package pl.caltenex.ebooki;

/**
 * Dialog listener that passes the current code to the download service on
 * accept.
 * 
 */
final class SearchSubmitListener implements DialogResultListener {

	final ProductionBookShelfActivity activity;

	SearchSubmitListener(ProductionBookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDialogAccept(ConfirmDialogFragment dialog) {
		// With no download service there is nothing to cancel, so accept then does nothing.
		if (activity.downloadService != null) {
			String code = activity.getCurrentlyModifiedBookCode();
			activity.downloadService.cancelDownload(code);
		}
	}

	@Override
	public final void onDialogCancel(ConfirmDialogFragment dialog) {
	}

	@Override
	public final void onDialogNeutral(ConfirmDialogFragment dialog) {
	}
}
