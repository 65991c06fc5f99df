/*
 * Runnable that hides the wait indicator before showing the given error message, so a posted error
 * also ends the wait state.
 */
package pl.caltenex.ebooki.login;

final class ShowErrorRunnable implements Runnable {
	final AbstractLoginActivity activity;
	final String message;

	ShowErrorRunnable(AbstractLoginActivity activity, String message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	public final void run() {
		activity.hideWait();
		activity.showError(message);
	}
}
