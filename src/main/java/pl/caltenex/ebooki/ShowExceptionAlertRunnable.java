/*
 * Hides the wait dialog and builds an error dialog that shows the exception's message under the
 * error title; accepting it reloads the activity through ExceptionAlertListener.
 */
package pl.caltenex.ebooki;

import pl.caltenex.ebooki.splash.R;

final class ShowExceptionAlertRunnable implements Runnable {
  final ProductionBookShelfActivity activity;
  private final Exception error;

  ShowExceptionAlertRunnable(ProductionBookShelfActivity activity, Exception error) {
    this.activity = activity;
    this.error = error;
  }

  @Override
  public void run() {
    activity.hideWaitDialog();
    new ErrorDialogHelper(activity, activity.getString(R.string.error_title), error.getMessage(), activity.getString(R.string.ok),
      new ExceptionAlertListener(this));
  }
}
