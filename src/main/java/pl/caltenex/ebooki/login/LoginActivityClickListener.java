package pl.caltenex.ebooki.login;

import android.view.View;

/**
 * Every click, whatever the view, opens the register screen.
 */
final class LoginActivityClickListener implements View.OnClickListener {

	final LoginActivity	activity;

	LoginActivityClickListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.startRegisterScreen();
	}

}
