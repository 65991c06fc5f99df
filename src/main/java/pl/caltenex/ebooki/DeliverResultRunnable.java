/*
 * Posted to the activity's handler. It hides the wait dialog before passing the DownloadableBook
 * to the listener's handlePublication, so whatever that method shows appears without the dialog.
 */
package pl.caltenex.ebooki;

import pl.caltenex.ebooki.api.DownloadableBook;

final class DeliverResultRunnable
    implements Runnable
{

    public void run()
    {
        parent.activity.hideWaitDialog();
        parent.handlePublication(publication);
    }

    DeliverResultRunnable(BookShelfListener s, DownloadableBook downloadablebook)
    {
        parent = s;
        publication = downloadablebook;
    }

    final BookShelfListener parent;
    final DownloadableBook publication;
}
