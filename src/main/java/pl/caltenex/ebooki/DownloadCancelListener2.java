package pl.caltenex.ebooki;

import android.content.DialogInterface;

/**
 * Listener responsible for dismissing progress dialog and stopping
 * the download task.
 */
final class DownloadCancelListener2 implements
        android.content.DialogInterface.OnClickListener {

  /**
   * Unlike BookDownloader2.cancel, this leaves errorDialog and the temp file alone. progressDialog
   * is always set here, because this listener is attached to that dialog's button.
   */
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    this.owner.progressDialog.dismiss();
    if (this.owner.downloadTask != null) {
      this.owner.downloadTask.stop();
    }
  }

// Constructor
  DownloadCancelListener2(BookDownloader2 arg0) {
    this.owner = arg0;
  }

// Members
  final BookDownloader2 owner;
}
