/*
 * Click handler that checks the login as an email and, when it is valid, shows the wait indicator
 * and starts a RemindPasswordRequest with the activity as its callback.
 */
package pl.caltenex.ebooki.login;

import android.view.View;

import pl.caltenex.ebooki.api.RemindPasswordRequest;
import pl.caltenex.ebooki.splash.R;

final class RemindSubmitListener implements View.OnClickListener {

	final RemindPasswordActivity activity;

	RemindSubmitListener(final RemindPasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {

		final String login = activity.loginField.getEditableText().toString();

		if (!RemindPasswordActivity.isEmailValid(login)) {
			activity.showError(R.string.incorrect_login);
		} else {
			activity.showWait();
			try {
				final RemindPasswordRequest request = new RemindPasswordRequest(activity, activity, login);
				// When the request cannot start, the wait state goes to hideWaitSafely with no
				// handler; a thrown exception only hides the indicator.
				if (!request.startIfOnline(activity)) {
					AbstractLoginActivity.hideWaitSafely(activity, null, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
				activity.hideWait();
			}
		}
	}
}
