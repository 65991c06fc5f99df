/*
 * Remind-password form with a single login field; its submit listener sends the request, and any
 * result is posted to the handler so RemindDoneRunnable returns to the login screen.
 */
package pl.caltenex.ebooki.login;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import pl.caltenex.ebooki.splash.R;

public class RemindPasswordActivity extends AbstractLoginActivity {

	EditText loginField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loginField = addInputField(R.string.login_login_login_label, R.string.login_login_login_hint, false);
	}

	@Override
	protected final String getPrimaryLabel() {
		return getString(R.string.login_login_caps);
	}

	@Override
	protected final String getSecondaryLabel() {
		return getString(R.string.login_login_remind_password);
	}

	@Override
	protected final String getTertiaryLabel() {
		return getString(R.string.login_remind_password_caps);
	}

	@Override
	protected final View.OnClickListener getPrimaryListener() {
		return new RemindSubmitListener(this);
	}

	@Override
	protected final View.OnClickListener getSecondaryListener() {
		return new RemindCancelListener(this);
	}

	@Override
	public final void onResult(final Object result, final Object token) {
		// The result itself is ignored, so any reply counts as done.
		handler.post(new RemindDoneRunnable(this));
	}
}
