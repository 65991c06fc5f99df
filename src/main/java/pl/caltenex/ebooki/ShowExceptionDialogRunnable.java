/*
 * Second step after PostExceptionRunnable. It hides the wait dialog again and shows that
 * runnable's exception message in an error dialog, reloading the activity when the dialog is
 * accepted.
 */
package pl.caltenex.ebooki;

import pl.caltenex.ebooki.splash.R;

final class ShowExceptionDialogRunnable implements Runnable {
  final PostExceptionRunnable owner;

  ShowExceptionDialogRunnable(PostExceptionRunnable owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.activity.hideWaitDialog();
    new ErrorDialogHelper(owner.activity,
        owner.activity.getString(R.string.error_title),
        owner.error.getMessage(),
        owner.activity.getString(R.string.ok),
        new ExceptionDismissListener(this));
  }
}
