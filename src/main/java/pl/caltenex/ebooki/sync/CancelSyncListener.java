/*
 * Cancel-button handler on the sync progress dialog: it shows a cancelled toast and, when the sync
 * task has built a request, cancels it.
 */
package pl.caltenex.ebooki.sync;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import pl.caltenex.ebooki.splash.R;

final class CancelSyncListener implements DialogInterface.OnClickListener {
	
	final BookSyncTask owner;
	final Context context;
	
	CancelSyncListener(BookSyncTask owner, Context context) {
		this.owner = owner;
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int button) {
		// A duration of 1 equals Toast.LENGTH_LONG.
		Toast.makeText(context, context.getString(R.string.cancelled), 1).show();
        // The request is null when the constructor stopped before building one.
        if (owner.request != null) {
        	owner.request.cancel();
        }
	}
}
