/*
 * Click listener that sends the resend-email screen back through goBack, ignoring the clicked
 * view.
 */
package pl.caltenex.ebooki.login;

import android.view.View;

final class ResendCancelListener implements View.OnClickListener {

	final ResendEmailActivity activity;

	ResendCancelListener(final ResendEmailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.goBack();
	}
}
