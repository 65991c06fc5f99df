/*
 * Handles the dialog's cancel button. It shows a cancelled toast and, if BoxSync already holds a
 * transfer, calls a() on it.
 */
package pl.caltenex.ebooki.boxnet;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import pl.caltenex.ebooki.splash.R;

final class CancelClickListener implements DialogInterface.OnClickListener {
	final BoxSync sync;
	final Context context;

	CancelClickListener(
			final BoxSync sync_,
			final Context context_) {
		super();
		sync = sync_;
		context = context_;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		Toast.makeText(context, context.getString(R.string.cancelled),
				Toast.LENGTH_LONG).show();
		if (sync.transfer != null) {
			sync.transfer.a();
		}
	}
}
