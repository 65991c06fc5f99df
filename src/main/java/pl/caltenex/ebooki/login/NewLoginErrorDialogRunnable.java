/*
 * Task posted by NewLoginWebServiceCallback for a failure code outside its continue list; it hides
 * the wait indicator, then shows a confirm dialog titled as an error with the message and an OK
 * button.
 */
package pl.caltenex.ebooki.login;

import pl.caltenex.ebooki.ConfirmDialogFragment;
import pl.caltenex.ebooki.splash.R;

final class NewLoginErrorDialogRunnable implements Runnable {

	final NewLoginWebServiceCallback	parent;
	final String						message;

	NewLoginErrorDialogRunnable(NewLoginWebServiceCallback parent, String message) {
		this.parent = parent;
		this.message = message;
	}

	@Override
	public final void run() {
		parent.activity.hideWait();
		ConfirmDialogFragment.newInstance().setTitle(parent.activity.getString(R.string.error_title)).setMessage(message)
				.setAcceptText(parent.activity.getString(R.string.ok)).show(parent.activity);
	}

}
