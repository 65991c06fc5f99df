/*
 * Routes clicks on the on-screen back button to onBackPressed, so they act like the system Back
 * key.
 */
package pl.caltenex.ebooki.task;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
		final NativeInteractionActivity activity;
		public BackClickListener(NativeInteractionActivity activity) {
			this.activity = activity;
		}
		public final void onClick(View v) {
			activity.onBackPressed();
		}
	}
