package pl.caltenex.ebooki.login;

import android.view.View;

/**
 * Every click, whatever the view, starts the activity's login attempt.
 */
final class LoginActivityClickListener implements View.OnClickListener {

	final LoginActivity	activity;

	LoginActivityClickListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.attemptLogin();
	}

}
