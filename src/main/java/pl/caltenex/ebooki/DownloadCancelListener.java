package pl.caltenex.ebooki;

import android.content.DialogInterface;

/**
 * Click listener on download cancel.
 */
final class DownloadCancelListener implements DialogInterface.OnClickListener {

	/** Book downloader. */
	final BookDownloader downloader;
	
	/**
	 * Constructor.
	 * 
	 * @param downloader Book downloader
	 */
	DownloadCancelListener(BookDownloader downloader) {
		this.downloader = downloader;
	}
	
	/** {@inheritDoc} */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Only closes the progress dialog and stops the transfer; the error dialog and temporary
		// file stay as they are.
		downloader.progressDialog.dismiss();
		if (downloader.downloader != null) {
			downloader.downloader.cancel();
		}
	}
	
}
