/*
 * Click listener that opens the remind-password screen of the given LoginActivity, whatever view
 * was clicked.
 */
package pl.caltenex.ebooki.login;

import android.view.View;

final class LoginSubmitListener implements View.OnClickListener {
	final LoginActivity activity;

	LoginSubmitListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.startRemindPasswordScreen();
	}
}
