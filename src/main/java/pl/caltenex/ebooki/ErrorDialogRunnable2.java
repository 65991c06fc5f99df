/*
 * Runnable that dismisses the activity's progress dialog, then stores a new ErrorDialogHelper as
 * activity.errorDialog with the given message, an OK label and an ErrorDialogCallback.
 */
package pl.caltenex.ebooki;

final class ErrorDialogRunnable2 implements Runnable {
    final BookShelfActivity activity;
    final String message;

    ErrorDialogRunnable2(BookShelfActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        activity.progressDialog.dismiss();

        activity.errorDialog = new ErrorDialogHelper(activity, "Error!", message, "OK", new ErrorDialogCallback(this));
    }
}
