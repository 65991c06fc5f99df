package pl.caltenex.ebooki;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

/**
 * Button handler for a download dialog. Reads the password and code, closes the dialog, then
 * passes both to BookShelfActivity.startDownload with the owner's activity.
 */
final class DownloadClickListener implements View.OnClickListener {
    final RefreshConfirmListener owner;
    final EditText usernameField;
    final EditText passwordField;
    final EditText codeField;
    final Dialog dialog;

    DownloadClickListener(RefreshConfirmListener owner, EditText usernameField, EditText passwordField, EditText codeField, Dialog dialog) {
        this.owner = owner;
        this.usernameField = usernameField;
        this.passwordField = passwordField;
        this.codeField = codeField;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        usernameField.getEditableText().toString();
        String password = passwordField.getEditableText().toString();
        String code = codeField.getEditableText().toString();
        // The fields are read before the dialog is dismissed.
        dialog.dismiss();

        BookShelfActivity.startDownload(owner.owner.activity, password, code, SplashActivity.getSetting("remotebooksurl"));
    }
}
