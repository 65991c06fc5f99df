/*
 * Dialog listener that reloads the bookshelf activity when the dialog is accepted; cancel and
 * neutral responses are ignored.
 */
package pl.caltenex.ebooki;

final class ReloadShelfDialogListener implements DialogResultListener {
  private final ProductionBookShelfActivity activity;

  ReloadShelfDialogListener(ProductionBookShelfActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onDialogAccept(ConfirmDialogFragment dialog) {
    ProductionBookShelfActivity.reloadActivity(activity);
  }

  @Override
  public void onDialogCancel(ConfirmDialogFragment dialog) {}

  @Override
  public void onDialogNeutral(ConfirmDialogFragment dialog) {}
}
