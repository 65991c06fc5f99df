/*
 * Dialog button handler that dismisses the clicked dialog and then asks the owning InfoDialog to
 * close itself.
 */
package pl.caltenex.ebooki.login;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {

	final InfoDialog parent;

	DialogDismissListener(InfoDialog parent) {
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		parent.close();
	}

}
