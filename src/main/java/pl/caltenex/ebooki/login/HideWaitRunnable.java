/*
 * Runnable wrapper around hideWait, so the wait indicator can be hidden from a posted task.
 */
package pl.caltenex.ebooki.login;

final class HideWaitRunnable implements Runnable {
	final AbstractLoginActivity activity;

	HideWaitRunnable(AbstractLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.hideWait();
	}
}
