/*
 * Info dialog whose dismissal opens LoginActivity and finishes the registration screen, reached
 * through the runnable that created it.
 */
package pl.caltenex.ebooki.login;

import android.content.Context;

final class RegistrationDialog extends InfoDialog {

	final RegisterResultRunnable resultRunnable;

	RegistrationDialog(final RegisterResultRunnable resultRunnable, final Context context, final String title, final String message) {
		super(context, title, message);
		this.resultRunnable = resultRunnable;
	}

	@Override
	public final void onDialogDismissed() {
		resultRunnable.activity.startActivityAndFinish(LoginActivity.class);
	}
}
