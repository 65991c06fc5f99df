/*
 * OK-button handler for the connectivity error dialog: it dismisses the dialog and finishes the
 * auth activity, which also stops the progress poll loop.
 */
package pl.caltenex.ebooki.dropbox;

import android.content.DialogInterface;

final class ErrorDialogClickListener implements DialogInterface.OnClickListener {
	
	final ErrorDialogRunnable dialogRunnable;
	
	ErrorDialogClickListener(ErrorDialogRunnable runnable) {
		this.dialogRunnable = runnable;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		dialogRunnable.client.activity.finish();			
	}
}
