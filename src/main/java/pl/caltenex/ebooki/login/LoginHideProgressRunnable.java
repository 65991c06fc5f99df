/*
 * Task posted by LoginWebServiceCallback on completion; it hides the activity's wait indicator.
 */
package pl.caltenex.ebooki.login;

final class LoginHideProgressRunnable implements Runnable {

	final LoginWebServiceCallback	parent;

	LoginHideProgressRunnable(LoginWebServiceCallback parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		parent.activity.hideWait();
	}

}
