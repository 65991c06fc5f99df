/*
 * Second step of the refresh flow. On Yes it dismisses the warning and builds a credentials dialog
 * from credentials_enter_layout, whose update button goes to a DownloadClickListener given the
 * three text fields and the dialog. On No it only dismisses the warning.
 */
package pl.caltenex.ebooki;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import pl.caltenex.ebooki.splash.R;

final class RefreshConfirmListener implements DialogInterface.OnClickListener {
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // There is no default branch, so any other which value, such as a neutral button, does
    // nothing.
    switch (which){
      case DialogInterface.BUTTON_POSITIVE:
        //Yes button clicked
        dialog.dismiss();
        // The shelf activity, reached through the RefreshClickListener2 owner, is the new dialog's
        // context.
        final Dialog crDialog = new Dialog(this.owner.activity);
        crDialog.setTitle("UPDATE PUBLICATIONS LIST");
        crDialog.setContentView(R.layout.credentials_enter_layout);
        final EditText codeText =
                (EditText) crDialog.findViewById(R.id.codeEditText);
        // The code field starts empty, while the username and password fields are pre-filled.
        codeText.setText("");
        final EditText usrText =
                (EditText)crDialog.findViewById(R.id.usernameEditText);
        usrText.setText("example_user");
        final EditText pwdText =
                (EditText) crDialog.findViewById(R.id.passwordEditText);
        pwdText.setText("PASSWORD_PLACEHOLDER");
        final View button =
                crDialog.findViewById(R.id.updateButton);
        button.setOnClickListener(
                new DownloadClickListener(
                        this,
                        codeText,
                        usrText,
                        pwdText,
                        crDialog
                )
        );
        crDialog.show();
        break;

      case DialogInterface.BUTTON_NEGATIVE:
          //No button clicked
         dialog.dismiss();
        break;
    }
  }

// Constructor
  RefreshConfirmListener(RefreshClickListener2 arg0) {
    this.owner = arg0;
  }

// Members
  final RefreshClickListener2 owner;
}
