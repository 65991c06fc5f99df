/*
 * Builds an error-type confirm dialog from a title, message and accept label, and shows it at
 * once. It keeps the dialog so that dismiss can close it later. If the caller gives no listener,
 * one whose callbacks do nothing is attached.
 */
package pl.caltenex.ebooki;

import android.app.Activity;

public final class ErrorDialogHelper {

	private ConfirmDialogFragment dialog;

	public ErrorDialogHelper(Activity activity, String title, String message, String accept, DialogResultListener listener) {
		dialog  = ConfirmDialogFragment.newInstance().setType(DialogType.ErrorDialog).setTitle(title).setMessage(message).setAcceptText(accept).setListener(listener);
		dialog.show(activity);
	}
	
	public ErrorDialogHelper(Activity activity, String title, String message, String accept) {
		dialog  = ConfirmDialogFragment.newInstance().setType(DialogType.ErrorDialog).setTitle(title).setMessage(message).setAcceptText(accept).setListener(new NoOpDialogListener(this));
		dialog.show(activity);
	}
	
	public final void dismiss() {
		if (dialog != null)
			dialog.dismiss();
	}

}
