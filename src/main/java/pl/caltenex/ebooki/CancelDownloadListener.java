package pl.caltenex.ebooki;

import android.content.DialogInterface;

/**
 * Cancel button of the shelf-list progress dialog: dismisses the dialog and stops the download.
 */
final class CancelDownloadListener implements DialogInterface.OnClickListener {

	final BookShelfActivity activity;

	CancelDownloadListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (activity.downloadTask != null) {
			activity.downloadTask.stop();
		}
	}
}
