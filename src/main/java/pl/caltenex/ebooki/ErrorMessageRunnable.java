/*
 * Posted when downloading the book list fails. It hides the wait dialog and builds an error dialog
 * with the error title, the failure message and an OK button, whose acceptance reloads the
 * activity.
 */
package pl.caltenex.ebooki;

import pl.caltenex.ebooki.splash.R;

final class ErrorMessageRunnable implements Runnable {
  final DownloadCallback owner;
  private final String message;

  ErrorMessageRunnable(DownloadCallback owner, String message) {
    this.owner = owner;
    this.message = message;
  }

  @Override
  public void run() {
    owner.activity.hideWaitDialog();
    new ErrorDialogHelper(owner.activity, owner.activity.getString(R.string.error_title), message, owner.activity.getString(R.string.ok), new ErrorDialogListener(this));
  }
}
