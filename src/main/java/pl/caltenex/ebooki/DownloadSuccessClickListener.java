/*
 * OK handler of the download-success dialog; it walks back through runnable, task, button listener
 * and credentials listener to the activity and restarts it.
 */
package pl.caltenex.ebooki;

import android.content.DialogInterface;

final class DownloadSuccessClickListener implements DialogInterface.OnClickListener {
    final DownloadSuccessRunnable parent;

    DownloadSuccessClickListener(DownloadSuccessRunnable runnable) {
        this.parent = runnable;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        parent.parent.parent.parent.activity.restartActivity();
    }
}
