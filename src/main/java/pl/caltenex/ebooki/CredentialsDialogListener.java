/*
 * Handles the two buttons of a dialog for a shelf item and keeps the activity and item view so the
 * later download chain can reach them. The positive button closes the dialog and opens a second
 * dialog built from the credentials layout. That dialog's button gets a DownloadButtonListener
 * holding this listener, both text fields and the dialog itself. The negative button only closes
 * the first dialog.
 */
package pl.caltenex.ebooki;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import pl.caltenex.ebooki.splash.R;

final class CredentialsDialogListener implements DialogInterface.OnClickListener {
    final BookShelfActivity activity;
    final BookShelfItemView itemView;

    CredentialsDialogListener(BookShelfActivity activity, BookShelfItemView bookShelfItemView) {
        this.activity = activity;
        itemView = bookShelfItemView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any other button index matches no case and leaves the dialog open.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                dialog.dismiss();

                final Dialog enterLoginDialog = new Dialog(activity);
                enterLoginDialog.setContentView(R.layout.credentials_enter_layout);
                enterLoginDialog.setTitle("Identification");

                TextView infoTextView = (TextView) enterLoginDialog.findViewById(R.id.textViewInfo);
                infoTextView.setText("Enter you username and password below (and code if provided).");

                final EditText usernameEditText = (EditText) enterLoginDialog.findViewById(R.id.usernameEditText);
                usernameEditText.setText("VM");
                final EditText passwordEditText = (EditText) enterLoginDialog.findViewById(R.id.passwordEditText);
                passwordEditText.setText("PASSWORD");

                Button updateButton = (Button) enterLoginDialog.findViewById(R.id.updateButton);
                updateButton.setText("Download");
                // DownloadButtonListener reads both fields only when the button is pressed, so
                // whatever the user has typed by then replaces the pre-filled text.
                updateButton.setOnClickListener(new DownloadButtonListener(this, usernameEditText, passwordEditText, enterLoginDialog));

                enterLoginDialog.show();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.dismiss();
                break;
        }
    }
}
