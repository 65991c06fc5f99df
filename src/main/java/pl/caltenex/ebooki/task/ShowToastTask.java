/*
 * Runs on the UI thread through the activity handler. It closes and clears any save page dialog,
 * then shows the message as a long toast.
 */
package pl.caltenex.ebooki.task;

import android.widget.Toast;

final class ShowToastTask implements Runnable{
	final NativeInteractionActivity activity;
	final String message;
	public ShowToastTask(NativeInteractionActivity activity, String message) {
		this.activity = activity;
		this.message = message;
	}
	public final void run() {
		if (activity.savePageDialog != null){
			activity.savePageDialog.dismiss();
			activity.savePageDialog = null;
		}			
		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
	}
}
