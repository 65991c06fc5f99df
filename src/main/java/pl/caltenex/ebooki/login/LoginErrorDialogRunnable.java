/*
 * Task posted by LoginWebServiceCallback for a failure code outside its continue list; it hides
 * the wait indicator, then shows an error dialog with the message and an OK button.
 */
package pl.caltenex.ebooki.login;

import pl.caltenex.ebooki.ErrorDialogHelper;
import pl.caltenex.ebooki.splash.R;

final class LoginErrorDialogRunnable implements Runnable {

	final LoginWebServiceCallback	parent;
	final String					message;

	LoginErrorDialogRunnable(LoginWebServiceCallback parent, String message) {
		this.parent = parent;
		this.message = message;
	}

	@Override
	public final void run() {
		parent.activity.hideWait();
		new ErrorDialogHelper(parent.activity, parent.activity.getString(R.string.error_title), message,
				parent.activity.getString(R.string.ok));
	}

}
