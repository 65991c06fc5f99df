/*
 * Listens to the confirmation shown after a successful book list download; accepting reloads the
 * activity, reached through the runnable and its download callback, and other buttons do nothing.
 */
package pl.caltenex.ebooki;

final class ConfirmDialogListener implements DialogResultListener {
  private final ShowConfirmRunnable owner;

  ConfirmDialogListener(ShowConfirmRunnable owner) {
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
