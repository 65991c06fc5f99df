/*
 * Click listener that forwards any click to the activity's onBackPressed, so the transition
 * override there applies as well.
 */
package pl.caltenex.ebooki.login;

import android.view.View;

final class WebBackListener implements View.OnClickListener {
	final WebRegisterActivity activity;

	WebBackListener(WebRegisterActivity activity) {
		this.activity = activity;
	}

	@Override public final void onClick(View v) {
		activity.onBackPressed();
	}
}
