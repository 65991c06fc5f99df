/*
 * Handles the progress dialog's cancel button for a DropboxSyncTask: it flags the task for its
 * background cancel checks and stores the cancelled text as its errorMessage.
 */
package pl.caltenex.ebooki.dropbox;

import android.content.Context;
import android.content.DialogInterface;

import pl.caltenex.ebooki.splash.R;

final class CancelClickListener implements DialogInterface.OnClickListener {

    CancelClickListener(DropboxSyncTask syncTask, Context context) {
        this.syncTask = syncTask;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // canceled is volatile, so the worker thread sees this UI-thread write.
        syncTask.canceled = true;

        syncTask.errorMessage = context.getString(R.string.cancelled);
        // Cancel a pending upload, if any
        if (syncTask.uploadRequest != null) {
            syncTask.uploadRequest.a();
        }
    }
    final DropboxSyncTask syncTask;
    final Context context;
}
