/*
 * Resend-activation-email form with one login field; ResendSubmitListener sends the request, and
 * any result is posted to the handler so ResendDoneRunnable returns to the login screen.
 */
package pl.caltenex.ebooki.login;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import pl.caltenex.ebooki.splash.R;
import pl.caltenex.ebooki.task.view.AppUtils;

public class ResendEmailActivity extends AbstractLoginActivity {

	EditText loginField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loginField = addInputField(R.string.login_login_login_label, R.string.login_login_login_hint, false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AppUtils.sendScreenName("Remind Password");
	}


	@Override
	protected final String getPrimaryLabel() {
		return getString(R.string.login_login_caps);
	}

	@Override
	protected final String getSecondaryLabel() {
		return getString(R.string.login_login_resend_email);
	}

	@Override
	protected final String getTertiaryLabel() {
		return getString(R.string.login_resend_activation_email_caps);
	}

	@Override
	protected final View.OnClickListener getPrimaryListener() {
		return new ResendSubmitListener(this);
	}

	@Override
	protected final View.OnClickListener getSecondaryListener() {
		return new ResendCancelListener(this);
	}

	@Override
	public final void onResult(final Object result, final Object token) {
		// The result content is ignored, so any reply is taken as done.
		handler.post(new ResendDoneRunnable(this));
	}
}
