package pl.caltenex.ebooki;

import android.app.Activity;

import pl.caltenex.ebooki.splash.R;

/**
 * Task displaying a dialog for retrying the download, or an error dialog.
 */
final class DownloadErrorTask implements Runnable {
	
	/** Book downloader. */
	final BookDownloader owner;
	/** TRUE if "RETRY" option is allowed. */
	final boolean retry;
	/** Total data size. */
	final long totalLength;
	/** Error message. */
	final String message;
	
	/** 
	 * Contructor.
	 * 
	 * @param owner Book downloader
	 * @param retry TRUE if "RETRY" option is allowed
	 * @param totalLength Total data size
	 * @param message Error message
	 */
	DownloadErrorTask(BookDownloader owner, boolean retry, long totalLength, String message) {
		this.owner = owner;
		this.retry = retry;
		this.totalLength = totalLength;
		this.message = message;
	}
	
	/** {@inheritDoc} */
	@Override
	public final void run() {
		// Runs on the handler thread; the progress dialog is always closed first.
		owner.progressDialog.dismiss();
		
		// A retryable error asks to try again; otherwise the error dialog is kept in errorDialog
		// so cancel can dismiss it.
		if (retry) {
			// Both dialogs need an Activity; with any other context nothing is shown.
			if (owner.context instanceof Activity) {
				ConfirmDialogFragment.newInstance().setTitle(owner.context.getString(R.string.error_title)).setMessage(owner.context.getString(R.string.try_again_message)).setAcceptText(owner.context.getString(R.string.try_again)).setCancelText(owner.context.getString(R.string.cancel)).setListener(new DownloadErrorDialogListener(this)).show((Activity)owner.context);
			}
		} else {
			if (owner.context instanceof Activity) {
				owner.errorDialog = new ErrorDialogHelper((Activity)owner.context, owner.context.getString(R.string.error_title), message, owner.context.getString(R.string.ok));
			}
		}
	}
	
}
