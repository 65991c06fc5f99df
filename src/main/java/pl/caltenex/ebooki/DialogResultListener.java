/*
 * Callbacks for the accept, cancel and neutral outcomes of a ConfirmDialogFragment.
 */
package pl.caltenex.ebooki;

public interface DialogResultListener {
    void onDialogAccept(ConfirmDialogFragment dialog);

    void onDialogCancel(ConfirmDialogFragment dialog);

    void onDialogNeutral(ConfirmDialogFragment dialog);
}
