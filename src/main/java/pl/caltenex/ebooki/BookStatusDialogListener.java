/*
 * Listens to the book-status error dialog: accepting reloads the owning runnable's activity, while
 * cancel and the neutral button do nothing.
 */
package pl.caltenex.ebooki;

final class BookStatusDialogListener implements DialogResultListener {
  private final ShowBookStatusDialogRunnable owner;

  BookStatusDialogListener(ShowBookStatusDialogRunnable owner) {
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
