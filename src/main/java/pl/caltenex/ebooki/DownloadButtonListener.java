/*
 * Reads the typed username and password and closes the credentials dialog. It then builds a
 * DownloadTask for the item's remote book, stores it on the activity as shelfSync and starts it at
 * once.
 */
package pl.caltenex.ebooki;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

final class DownloadButtonListener implements View.OnClickListener {
    final CredentialsDialogListener parent;
    final EditText usernameField;
    final EditText passwordField;
    final Dialog dialog;

    DownloadButtonListener(CredentialsDialogListener parent, EditText usernameField, EditText passwordField, Dialog dialog) {
        this.parent = parent;
        this.usernameField = usernameField;
        this.passwordField = passwordField;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        String username = usernameField.getEditableText().toString();
        String password = passwordField.getEditableText().toString();

        dialog.dismiss();

        // Keeping the task in shelfSync lets CloseDialogListener call startDownload on this same
        // task later.
        parent.activity.shelfSync = new DownloadTask(this, parent.itemView.getRemoteBook(), parent.activity, parent.activity.handler, username, password, BookShelfActivity.storagePath);
        parent.activity.shelfSync.startDownload();
    }
}
