/*
 * Hides the wait dialog, then posts a second runnable that hides it again and shows this
 * exception's message in an error dialog.
 */
package pl.caltenex.ebooki;

final class PostExceptionRunnable implements Runnable {
  final ProductionBookShelfActivity activity;
  final Exception error;

  PostExceptionRunnable(ProductionBookShelfActivity activity, Exception error) {
    this.activity = activity;
    this.error = error;
  }

  @Override
  public void run() {
    activity.hideWaitDialog();
    activity.handler.post(new ShowExceptionDialogRunnable(this));
  }
}
