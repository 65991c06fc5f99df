/*
 * Runnable that, when run, shows a confirm dialog on the activity with the stored title and
 * message and one accept button labelled with the ok string.
 */
package pl.caltenex.ebooki.login;

import pl.caltenex.ebooki.ConfirmDialogFragment;
import pl.caltenex.ebooki.splash.R;

final class MessageDialogTask implements Runnable {
	final AbstractLoginActivity activity;
	final String title;
	final String message;

	MessageDialogTask(AbstractLoginActivity activity, String title, String message) {
		this.activity = activity;
		this.title = title;
		this.message = message;
	}

	@Override
	public final void run() {
		ConfirmDialogFragment.newInstance().setTitle(title)
				.setMessage(message).setAcceptText(activity.getString(R.string.ok))
				.show(activity);
	}
}
