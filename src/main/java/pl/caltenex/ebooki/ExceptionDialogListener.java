/*
 * Listens to the dialog opened by the exception runnable: accepting reloads that runnable's
 * activity, while cancel and neutral presses are ignored.
 */
package pl.caltenex.ebooki;

final class ExceptionDialogListener implements DialogResultListener {
  private final ShowExceptionRunnable owner;

  ExceptionDialogListener(ShowExceptionRunnable owner) {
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
