/*
 * Restarts the book shelf activity when the deletion result dialog is acknowledged, whichever
 * button is pressed.
 */
package pl.caltenex.ebooki;

import android.content.DialogInterface;

final class DeleteResultListener implements DialogInterface.OnClickListener {
    final ConfirmDeleteListener parent;

    DeleteResultListener(ConfirmDeleteListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.parent.activity2.restartActivity();
    }
}
