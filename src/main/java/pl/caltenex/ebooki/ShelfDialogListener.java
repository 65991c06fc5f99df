/*
 * Dialog listener whose accept simply dismisses the dialog it was given; cancel and neutral
 * presses do nothing here.
 */
package pl.caltenex.ebooki;

final class ShelfDialogListener implements DialogResultListener {
  private final ProductionBookShelfActivity activity;

  ShelfDialogListener(ProductionBookShelfActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onDialogAccept(ConfirmDialogFragment dialog) {
    dialog.dismiss();
  }

  @Override
  public void onDialogCancel(ConfirmDialogFragment dialog) {}

  @Override
  public void onDialogNeutral(ConfirmDialogFragment dialog) {}
}
