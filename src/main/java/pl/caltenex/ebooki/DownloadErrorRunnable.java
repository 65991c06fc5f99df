package pl.caltenex.ebooki;

import android.app.Activity;

/**
 * Runnable executed in the GUI thread when a problem
 * occurs during downloading, to show the error dialog.
 */
final class DownloadErrorRunnable implements Runnable {

  @Override
  public final void run() {
    // Posted through the handler by onError. The error dialog is built only when the context is an
    // Activity; with any other context, the log entry written by onError is all that remains.
    this.owner.progressDialog.dismiss();
    // TODO: Fix this Activity context!
    if (this.owner.context instanceof Activity) {
      this.owner.errorDialog = new ErrorDialogHelper(
        (Activity)this.owner.context,
        "Error!",
        this.message,
        "OK"
      );
    }
  }

// Constructor
  DownloadErrorRunnable(
                     BookDownloader2 owner,
                     String message
                   ) {
    this.owner = owner;
    this.message = message;
  }

// Members
  final String message;
  final BookDownloader2 owner;

}
