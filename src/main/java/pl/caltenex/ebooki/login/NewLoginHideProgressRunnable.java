/*
 * Task posted by NewLoginWebServiceCallback on completion; it hides the activity's wait indicator.
 */
package pl.caltenex.ebooki.login;

final class NewLoginHideProgressRunnable implements Runnable {

	final NewLoginWebServiceCallback	parent;

	NewLoginHideProgressRunnable(NewLoginWebServiceCallback parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		parent.activity.hideWait();
	}

}
