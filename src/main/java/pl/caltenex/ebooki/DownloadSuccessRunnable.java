/*
 * Shows a "Publication downloaded." alert on the activity reached through the task, button
 * listener and credentials listener; its OK button restarts that activity.
 */
package pl.caltenex.ebooki;

import android.app.AlertDialog;

final class DownloadSuccessRunnable implements Runnable {
    final DownloadTask parent;

    DownloadSuccessRunnable(DownloadTask downloadTask) {
        this.parent = downloadTask;
    }

    @Override
    public final void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(parent.parent.parent.activity);
        builder.setTitle("Publication downloaded.");

        builder.setPositiveButton("OK", new DownloadSuccessClickListener(this));
        builder.show();
    }
}
