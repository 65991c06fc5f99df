package pl.caltenex.ebooki.login;

import android.app.Activity;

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
		// The wait indicator is hidden first so it does not stay over the dialog.
		parent.activity.hideWait();
		// show2 takes an Activity, hence the cast of the activity.
		ConfirmDialogFragment.newInstance().setTitle(parent.activity.getString(R.string.error_title)).setMessage(message)
				.setAcceptText(parent.activity.getString(R.string.ok)).show2((Activity) parent.activity);
	}

}
