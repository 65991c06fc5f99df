/*
 * Result callback for the dialog made by ErrorDialogRunnable2: accepting restarts the activity
 * that runnable holds, while the neutral and cancel answers do nothing.
 */
package pl.caltenex.ebooki;

final class ErrorDialogCallback implements DialogResultListener {
    final ErrorDialogRunnable2 parent;

    ErrorDialogCallback(ErrorDialogRunnable2 parent) {
        this.parent = parent;
    }

    @Override
    public final void onDialogNeutral(ConfirmDialogFragment source) {

    }

    @Override
    public final void onDialogAccept(ConfirmDialogFragment source) {
        parent.activity.restartActivity();
    }

    @Override
    public final void onDialogCancel(ConfirmDialogFragment source) {

    }
}
