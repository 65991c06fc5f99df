/*
 * Listens to the dialog opened by the exception alert runnable: accepting reloads that runnable's
 * activity, and cancel and neutral leave everything as it is.
 */
package pl.caltenex.ebooki;

final class ExceptionAlertListener implements DialogResultListener {
  private final ShowExceptionAlertRunnable owner;

  ExceptionAlertListener(ShowExceptionAlertRunnable owner) {
    this.owner = owner;
  }

  @Override
  public void onDialogAccept(ConfirmDialogFragment dialog) {
    ProductionBookShelfActivity.reloadActivity(owner.activity);
  }

  @Override
  public void onDialogCancel(ConfirmDialogFragment dialog) {}

  @Override
  public void onDialogNeutral(ConfirmDialogFragment dialog) {}
}
