/*
 * Receives byte counts during the upload in DropboxSyncTask and forwards each through
 * reportProgress to the progress dialog.
 */
package pl.caltenex.ebooki.dropbox;

final class ProgressListener extends com.dropbox.client2.i {

    ProgressListener(DropboxSyncTask syncTask) {
        this.syncTask = syncTask;
    }

    @Override
    public void a(long bytes) {
        syncTask.reportProgress(bytes);
    }
    final DropboxSyncTask syncTask;
}
