/*
 * Task posted by ShelfWebServiceCallback on any failure; it hides the wait indicator, then shows a
 * confirm dialog with the error title, the message and an OK button.
 */
package pl.caltenex.ebooki.login;

import pl.caltenex.ebooki.ConfirmDialogFragment;
import pl.caltenex.ebooki.splash.R;

final class ShelfErrorDialogRunnable implements Runnable {

	final ShelfWebServiceCallback	parent;
	final String					message;

	ShelfErrorDialogRunnable(ShelfWebServiceCallback parent, String message) {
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
