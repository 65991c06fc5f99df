package pl.caltenex.ebooki;

/**
 * Dialog listener that hands the accept action over to the shelf activity.
 * 
 */
final class ShelfDialogAcceptListener implements DialogResultListener {

    final ProductionBookShelfActivity activity;

    ShelfDialogAcceptListener(ProductionBookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDialogAccept(final ConfirmDialogFragment dialog) {
        // Only accept does anything here, handing the activity to
        // ProductionBookShelfActivity.logout; cancel and neutral do nothing.
        ProductionBookShelfActivity.logout(activity);
    }

    @Override
    public final void onDialogCancel(final ConfirmDialogFragment dialog) {
    }

    @Override
    public final void onDialogNeutral(final ConfirmDialogFragment dialog) {
    }
}
