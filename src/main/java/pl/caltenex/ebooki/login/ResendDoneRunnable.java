/*
 * Runnable that hides the wait indicator and replaces the resend-email screen with LoginActivity.
 */
package pl.caltenex.ebooki.login;

final class ResendDoneRunnable implements Runnable {

	final ResendEmailActivity activity;

	ResendDoneRunnable(final ResendEmailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.hideWait();
		activity.startActivityAndFinish(LoginActivity.class);
	}
}
