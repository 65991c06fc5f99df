/*
 * Shows a titled horizontal progress dialog that back presses and outside touches cannot dismiss.
 */
package pl.caltenex.ebooki;

import android.content.Context;

public final class LoadingDialog extends ProgressAlertDialog {
	public LoadingDialog(Context context, String title) {
		super(context);
		setTitle(title);
		setHorizontal();
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}
}
