/*
 * Handles the update prompt on the book shelf. The negative button only dismisses, the positive
 * one opens the update download page in a viewer and finishes the shelf activity, and other
 * buttons are ignored.
 */
package pl.caltenex.ebooki;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class UpdateDialogListener implements DialogInterface.OnClickListener {
    final BookShelfActivity activity;

    UpdateDialogListener(BookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch(which) {
        case -2:
            dialog.dismiss();
            break;
        case -1:
            dialog.dismiss();
            // An ACTION_VIEW intent for a web address is handed to whatever app handles it.
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://builds.example/vm/app"));
            this.activity.startActivity(intent);
            this.activity.finish();
            break;
        default:
        }
    }
}
