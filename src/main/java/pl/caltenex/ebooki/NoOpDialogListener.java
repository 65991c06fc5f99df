/*
 * Dialog result listener whose accept, cancel and neutral callbacks do nothing. ErrorDialogHelper
 * attaches it when the caller gives no listener.
 */
package pl.caltenex.ebooki;

final class NoOpDialogListener implements DialogResultListener {

    final ErrorDialogHelper helper;

    NoOpDialogListener(ErrorDialogHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onDialogNeutral(ConfirmDialogFragment dialog) {
    }

    @Override
    public final void onDialogCancel(ConfirmDialogFragment dialog) {
    }

    @Override
    public final void onDialogAccept(ConfirmDialogFragment dialog) {
    }
}
