/*
 * Hides the wait dialog and builds an error dialog with the error title, the exception's message
 * and an OK button; accepting it reloads the activity through ExceptionDialogListener.
 */
package pl.caltenex.ebooki;

import pl.caltenex.ebooki.splash.R;

final class ShowExceptionRunnable implements Runnable {
  final ProductionBookShelfActivity activity;
  private final Exception error;

  ShowExceptionRunnable(ProductionBookShelfActivity activity, Exception error) {
    this.activity = activity;
    this.error = error;
  }

  @Override
  public void run() {
    activity.hideWaitDialog();
    new ErrorDialogHelper(activity, activity.getString(R.string.error_title), error.getMessage(), activity.getString(R.string.ok), new ExceptionDialogListener(this));
  }
}
