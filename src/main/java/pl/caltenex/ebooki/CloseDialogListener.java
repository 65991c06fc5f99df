/*
 * Dialog button handler that closes the activity's progress dialog and, when a download task has
 * already been created, starts that task's download.
 */
package pl.caltenex.ebooki;

import android.content.DialogInterface;

final class CloseDialogListener implements DialogInterface.OnClickListener {
    final BookShelfActivity activity;

    CloseDialogListener(BookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.progressDialog.dismiss();
        if (activity.shelfSync != null)
            activity.shelfSync.startDownload();
    }
}
