/*
 * Handles the login button: it validates the password and e-mail, saves or clears remembered
 * credentials, shows a wait indicator, loads the stored shelf for this login and starts an online
 * login request. When that request does not start, it falls back to an offline check, opening the
 * book shelf if the stored password matches. An exception anywhere in this sequence hides the wait
 * indicator again.
 */
package pl.caltenex.ebooki.login;

import android.view.View;

import pl.caltenex.ebooki.ProductionBookShelfActivity;
import pl.caltenex.ebooki.api.BookEntries;
import pl.caltenex.ebooki.api.LoginRequest;
import pl.caltenex.ebooki.api.ProductAuthList;
import pl.caltenex.ebooki.splash.R;

final class LoginButtonClickListener implements View.OnClickListener {
	final LoginActivity activity;

	LoginButtonClickListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		String password = activity.passwordField.getEditableText().toString();
		String login = activity.loginField.getEditableText().toString();
		// The password goes through isLoginValid and is checked before the login, so a bad
		// password is reported even when the login is also bad.
		boolean validPassword = LoginActivity.isLoginValid(password);
		if (!validPassword) {
			activity.showError(R.string.incorrect_password);
			return;
		}
		// User name validation
		boolean validLogin = LoginActivity.isEmailValid(login);
		if (!validLogin) {
			activity.showError(R.string.incorrect_login);
			return;
		}

		// Store the credentials if saving is checked, clear them otherwise
		boolean isCheckReg = activity.rememberMeBox.isChecked();
		if (isCheckReg) {
			LoginActivity.saveCredentials(activity, login, password);
		} else {
			LoginActivity.clearRememberMe(activity);
		}

		// Perform the login
		activity.showWait();

		try {
			// Load the stored book list of this login
			BookEntries shelf = new BookEntries(activity);
			try {
				// A failing load is only printed, so a login with no stored book list still goes
				// on.
				shelf.load(login);
			} catch (Exception e) {
				e.printStackTrace();
			}
			ProductAuthList authList = new ProductAuthList(shelf);

			LoginRequest request = new LoginRequest(activity, activity, activity.getUserCodeList(), login, password);
			// A false result is taken to mean no network, and the offline path runs instead.
			if (!request.startIfOnline(activity)) {
				// Not online
				boolean hasOfflineUser = OfflineLogin.hasOfflineUser(activity.getApplicationContext(), login);
				if (hasOfflineUser) {
					if (OfflineLogin.checkOfflinePassword(activity.getApplicationContext(), login, password)) {
						ProductionBookShelfActivity.setClientLogin(activity.getApplicationContext(), login);
						activity.startActivityAndFinish(ProductionBookShelfActivity.class);
					} else {
						activity.showError(activity.getString(R.string.incorrect_password));
						activity.hideWait();
					}
				} else {
					// No offline account exists for this login, so the wait indicator is hidden
					// through the shared helper with true as its flag.
					AbstractLoginActivity.hideWaitSafely(activity, null, true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			activity.hideWait();
		}
	}
}
