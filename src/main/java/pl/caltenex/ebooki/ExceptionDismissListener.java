/*
 * Listens to the exception dialog: accepting reloads the activity, reached through the runnable's
 * PostExceptionRunnable owner, and cancel and neutral do nothing.
 */
package pl.caltenex.ebooki;

final class ExceptionDismissListener implements DialogResultListener {
  private final ShowExceptionDialogRunnable owner;

  ExceptionDismissListener(ShowExceptionDialogRunnable owner) {
    this.owner = owner;
  }

  @Override
  public void onDialogAccept(ConfirmDialogFragment dialog) {
    ProductionBookShelfActivity.reloadActivity(owner.owner.activity);
  }

  @Override
  public void onDialogCancel(ConfirmDialogFragment dialog) {}

  @Override
  public void onDialogNeutral(ConfirmDialogFragment dialog) {}
}
