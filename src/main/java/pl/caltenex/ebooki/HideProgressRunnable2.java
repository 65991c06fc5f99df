/*
 * Posted on completion to hide the activity's wait dialog on its handler thread.
 */
package pl.caltenex.ebooki;

final class HideProgressRunnable2
    implements Runnable
{

    public void run()
    {
        parent.activity.hideWaitDialog();
    }

    HideProgressRunnable2(BookShelfListener s)
    {
        parent = s;
    }

    final BookShelfListener parent;
}
