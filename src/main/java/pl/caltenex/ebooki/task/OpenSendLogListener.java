/*
 * Yes button of the error dialog: it dismisses the dialog, then opens SendLogActivity from the
 * task activity so the log output can be sent.
 */
package pl.caltenex.ebooki.task;

import android.content.DialogInterface;
import android.content.Intent;

import pl.caltenex.ebooki.log.SendLogActivity;

final class OpenSendLogListener implements android.content.DialogInterface.OnClickListener{

	final NativeInteractionActivity activity;

	OpenSendLogListener(NativeInteractionActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		 dialog.dismiss();
		 Intent intent = new Intent();
		 intent.setClass(activity, SendLogActivity.class);
		 activity.startActivity(intent);
	}
}
