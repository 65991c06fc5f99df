/*
 * Click listener that sends the registration screen back through goBack, ignoring which view was
 * clicked.
 */
package pl.caltenex.ebooki.login;

import android.view.View;

final class RegisterCancelListener implements View.OnClickListener {

	final RegisterActivity activity;

	RegisterCancelListener(final RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.goBack();
	}
}
