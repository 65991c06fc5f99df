/*
 * Dialog button handler that only dismisses the dialog; it serves as the No button of the
 * activity's error dialog.
 */
package pl.caltenex.ebooki.task;

import android.content.DialogInterface;

final class DismissDialogListener implements android.content.DialogInterface.OnClickListener {
	final NativeInteractionActivity activity;
	public DismissDialogListener(NativeInteractionActivity activity) {
		this.activity = activity;
	}
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();			
	}
}
