/*
 * When the user cancels the progress dialog, stops a running collection task and then finishes
 * SendLogActivity.
 */
package pl.caltenex.ebooki.log;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener {

	final SendLogActivity activity;

	ProgressCancelListener(final SendLogActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		activity.cancelCollect();
		activity.finish();
	}

}
