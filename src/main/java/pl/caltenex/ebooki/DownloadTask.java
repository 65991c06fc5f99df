/*
 * A BookDownloader2 that remembers the button listener which created it. After the base class's
 * onComplete it posts a DownloadSuccessRunnable to the activity's handler, so the success dialog
 * is built on that handler's thread.
 */
package pl.caltenex.ebooki;

import android.content.Context;
import android.os.Handler;

final class DownloadTask extends BookDownloader2 {
    final DownloadButtonListener parent;

    DownloadTask(DownloadButtonListener parent, RemoteBook remoteBook, Context context, Handler handler, String username, String password, String storagePath) {
        super(remoteBook, context, handler, username, password, storagePath);
        this.parent = parent;
    }

    @Override
    public final void onComplete(String message) {
        super.onComplete(message);
        parent.parent.activity.handler.post(new DownloadSuccessRunnable(this));
    }
}
