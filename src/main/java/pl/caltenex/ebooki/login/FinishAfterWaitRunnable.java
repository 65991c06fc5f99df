/*
 * Runnable that, when hideWait is true, first hides the activity's wait indicator and then shows
 * the no-connection message through AbstractLoginActivity.showNoConnection.
 */
package pl.caltenex.ebooki.login;

final class FinishAfterWaitRunnable implements Runnable {
	final boolean hideWait;
	final ActivityWithHideWait activity;

	FinishAfterWaitRunnable(boolean hideWait, ActivityWithHideWait activity) {
		this.hideWait = hideWait;
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (hideWait) {
			activity.hideWait();
		}
		AbstractLoginActivity.showNoConnection(activity);
	}
}
