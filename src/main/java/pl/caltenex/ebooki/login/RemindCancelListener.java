/*
 * Click listener that sends the remind-password screen back through goBack, ignoring the clicked
 * view.
 */
package pl.caltenex.ebooki.login;

import android.view.View;

final class RemindCancelListener implements View.OnClickListener {

	final RemindPasswordActivity activity;

	RemindCancelListener(final RemindPasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.goBack();
	}
}
