/*
 * Registration form built on the base class layout. Five input fields are added in order, and the
 * two listeners either submit or go back. A server result is posted to the handler, so
 * RegisterResultRunnable hides the wait indicator and shows the registration dialog.
 */
package pl.caltenex.ebooki.login;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import pl.caltenex.ebooki.splash.R;

public class RegisterActivity extends AbstractLoginActivity {

	EditText loginField;
	EditText passwordField;
	EditText repeatPasswordField;
	EditText nameField;
	EditText surnameField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// RegisterSubmitListener reads these fields directly, so each one must be created here
		// before any click can reach it.
		loginField = addInputField(R.string.login_login_login_label, R.string.login_login_login_hint, false);
		passwordField = addInputField(R.string.login_login_password_label, R.string.login_login_password_hint, true);
		repeatPasswordField = addInputField(R.string.login_register_repeat_password_label, R.string.login_register_repeat_password_hint, true);
		nameField = addInputField(R.string.login_register_name_label, R.string.login_register_name_hint, false);
		surnameField = addInputField(R.string.login_register_surname_label, R.string.login_register_surname_hint, false);
	}

	@Override
	protected final String getPrimaryLabel() {
		return getString(R.string.login_login_caps);
	}

	@Override
	protected final String getSecondaryLabel() {
		return getString(R.string.login_register);
	}

	@Override
	protected final String getTertiaryLabel() {
		return getString(R.string.login_register_caps2);
	}

	@Override
	protected final View.OnClickListener getPrimaryListener() {
		return new RegisterSubmitListener(this);
	}

	@Override
	protected final View.OnClickListener getSecondaryListener() {
		return new RegisterCancelListener(this);
	}

	@Override
	public final void onResult(final Object result, final Object token) {
		// Any result, whatever its type, reaches the dialog through toString on the handler's
		// thread.
		handler.post(new RegisterResultRunnable(this, result));
	}
}
