/*
 * Listens to the download error dialog; accepting reloads the activity, reached through the
 * runnable and its download callback, while cancel and neutral do nothing.
 */
package pl.caltenex.ebooki;

final class ErrorDialogListener implements DialogResultListener {
  private final ErrorMessageRunnable owner;

  ErrorDialogListener(ErrorMessageRunnable owner) {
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
