/*
 * Runnable that hides the wait indicator and replaces the remind-password screen with
 * LoginActivity.
 */
package pl.caltenex.ebooki.login;

final class RemindDoneRunnable implements Runnable {

	final RemindPasswordActivity activity;

	RemindDoneRunnable(final RemindPasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.hideWait();
		activity.startActivityAndFinish(LoginActivity.class);
	}
}
