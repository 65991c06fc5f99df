package pl.caltenex.ebooki.login;

import pl.caltenex.ebooki.splash.R;

/**
 * Runnable that hides the wait indicator and builds a RegistrationDialog titled with the
 * registration string, with the result's toString as its message.
 */
final class RegisterResultRunnable implements Runnable {

	final RegisterActivity activity;
	final Object result;

	RegisterResultRunnable(final RegisterActivity activity, Object result) {
		this.activity = activity;
		this.result = result;
	}

	@Override
	public final void run() {
		activity.hideWait();
		new RegistrationDialog(this, activity, activity.getString(R.string.registration_title), result.toString());
	}
}
