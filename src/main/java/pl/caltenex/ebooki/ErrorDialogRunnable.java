/*
 * Posted from onFailure. It hides the wait dialog, then builds an ErrorDialogHelper with the
 * failure message and an OK button whose listener reloads the activity.
 */
package pl.caltenex.ebooki;

import pl.caltenex.ebooki.splash.R;

final class ErrorDialogRunnable
    implements Runnable
{

    public void run()
    {
        parent.activity.hideWaitDialog();
        new ErrorDialogHelper(parent.activity, parent.activity.getString(R.string.error_title), message, parent.activity.getString(R.string.ok), new ErrorDialogListener2(this));
    }

    ErrorDialogRunnable(BookShelfListener s, String s1)
    {
        parent = s;
        message = s1;
    }

    final BookShelfListener parent;
    final String message;
}
