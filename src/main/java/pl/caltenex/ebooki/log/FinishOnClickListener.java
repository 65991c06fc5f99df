/*
 * Handles the cancel button of SendLogActivity's opening dialog; pressing it finishes the activity
 * without collecting any log.
 */
package pl.caltenex.ebooki.log;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {

	final SendLogActivity activity;

	FinishOnClickListener(final SendLogActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		activity.finish();
	}

}
