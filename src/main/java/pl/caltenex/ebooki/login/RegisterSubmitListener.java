/*
 * Click handler for the registration form that reads all five fields and validates them in a fixed
 * order, showing only the first error. When every check passes, it shows the wait indicator and
 * starts a RegisterRequest whose callbacks go to the same activity.
 */
package pl.caltenex.ebooki.login;

import android.view.View;

import pl.caltenex.ebooki.ProductionBookShelfActivity;
import pl.caltenex.ebooki.api.RegisterRequest;
import pl.caltenex.ebooki.splash.R;

final class RegisterSubmitListener implements View.OnClickListener {

	final RegisterActivity activity;

	RegisterSubmitListener(final RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {

		final String login = activity.loginField.getEditableText().toString();
		final String password = activity.passwordField.getEditableText().toString();
		final String repeatPassword = activity.repeatPasswordField.getEditableText().toString();
		final String name = activity.nameField.getEditableText().toString();
		final String surname = activity.surnameField.getEditableText().toString();

		// The password is checked first; the remaining checks form one else-if chain, so a
		// mismatch hides any later name, surname or login error.
		if (!RegisterActivity.isLoginValid(password)) {
			activity.showError(R.string.incorrect_password);
			return;
		}
		if (password.compareTo(repeatPassword) != 0) {
			activity.showError(R.string.passwords_dont_match);
		} else if (!RegisterActivity.isNameValid(name)) {
			activity.showError(R.string.incorrect_name);
		} else if (!RegisterActivity.isNameValid(surname)) {
			activity.showError(R.string.incorrect_surname);
		} else if (!RegisterActivity.isEmailValid(login)) {
			activity.showError(R.string.incorrect_login);
		} else {
			activity.showWait();
			try {
				ProductionBookShelfActivity.getApplicationCode();
				final RegisterRequest request = new RegisterRequest(activity, activity, login, password);
				// When the request cannot start, hideWaitSafely gets no handler.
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
