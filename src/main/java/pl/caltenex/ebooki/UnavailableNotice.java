/*
 * Posted when the service returns a String instead of a book. It hides the wait dialog, then
 * builds an untitled ErrorDialogHelper whose message is the not-available-yet text, a space and
 * that String. Its OK button is handled by DismissDialogListener.
 */
package pl.caltenex.ebooki;

import pl.caltenex.ebooki.splash.R;

final class UnavailableNotice
    implements Runnable
{

    public void run()
    {
        parent.activity.hideWaitDialog();
        new ErrorDialogHelper(parent.activity, null, (new StringBuilder()).append(parent.activity.getString(R.string.publication_not_available_yet)).append(" ").append(message).toString(), parent.activity.getString(R.string.ok), new DismissDialogListener(this));
    }

    UnavailableNotice(BookShelfListener s, String s1)
    {
        parent = s;
        message = s1;
    }

    final BookShelfListener parent;
    final String message;
}
