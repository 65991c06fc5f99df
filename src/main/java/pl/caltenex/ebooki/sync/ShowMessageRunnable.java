/*
 * Runs on the sync task's handler to end the sync UI: it dismisses the progress dialog when one
 * exists and shows the message as a long toast; a null message only dismisses.
 */
package pl.caltenex.ebooki.sync;

import android.widget.Toast;

final class ShowMessageRunnable implements Runnable {
	
	final BookSyncTask owner;
	final CharSequence message;

	ShowMessageRunnable(BookSyncTask owner, CharSequence message) {
		this.owner = owner;
		this.message = message;
	}
	
	@Override
	public final void run() {
	    if (owner.progressDialog != null) owner.progressDialog.dismiss();
	    if (message != null) {
	    	Toast.makeText(owner.context, message, Toast.LENGTH_LONG).show();
	    }
	}
}
