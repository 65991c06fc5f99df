package pl.caltenex.ebooki.login;

import android.app.AlertDialog;
import android.content.Context;

import pl.caltenex.ebooki.splash.R;

/**
 * A message dialog with an OK button, shown as soon as it is built. Its OK button dismisses it and
 * calls close, which hands on to onDialogDismissed.
 */
abstract class InfoDialog {

	InfoDialog(final Context context, final String title, final String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(context.getString(R.string.ok), new DialogDismissListener(this)).show();
	}

	final void close() {
		onDialogDismissed();
	}

	public abstract void onDialogDismissed();
}
