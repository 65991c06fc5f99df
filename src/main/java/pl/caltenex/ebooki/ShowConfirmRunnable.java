/*
 * Posted after a successful download that is not quiet. It hides the wait dialog and shows the
 * confirmation message with no title; accepting it reloads the activity.
 */
package pl.caltenex.ebooki;

import pl.caltenex.ebooki.splash.R;

final class ShowConfirmRunnable implements Runnable {
  final DownloadCallback owner;

  ShowConfirmRunnable(DownloadCallback owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.activity.hideWaitDialog();
    new ErrorDialogHelper(owner.activity, null, owner.activity.getString(R.string.get_books_confirmation), owner.activity.getString(R.string.ok), new ConfirmDialogListener(this));
  }
}
