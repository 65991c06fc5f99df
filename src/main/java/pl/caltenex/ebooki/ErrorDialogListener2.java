/*
 * Result listener for the error dialog built by ErrorDialogRunnable. It reaches the activity
 * through the chain ErrorDialogRunnable, then BookShelfListener, then ProductionBookShelfActivity.
 */
package pl.caltenex.ebooki;

final class ErrorDialogListener2
    implements DialogResultListener
{

    /**
     * Accept reloads the owning activity; cancel and neutral do nothing.
     */
    public void onDialogAccept(ConfirmDialogFragment confirmdialogfragment)
    {
        // The activity instance is passed to a static reload method rather than having the method
        // called on it.
        ProductionBookShelfActivity.reloadActivity(parent.parent.activity);
    }

    public void onDialogCancel(ConfirmDialogFragment confirmdialogfragment)
    {
    }

    public void onDialogNeutral(ConfirmDialogFragment confirmdialogfragment)
    {
    }

    ErrorDialogListener2(ErrorDialogRunnable errordialogrunnable)
    {
        parent = errordialogrunnable;
    }

    final ErrorDialogRunnable parent;
}
