/*
 * Base callback for a bookshelf web-service request that moves each outcome onto the activity's
 * handler. onResult sends a String result to UnavailableNotice. Any other result goes, as a
 * DownloadableBook, to DeliverResultRunnable, which hides the wait dialog and then calls
 * handlePublication. A failure shows an error dialog and completion hides the wait dialog.
 * onProgress calls the activity directly on the calling thread.
 */
package pl.caltenex.ebooki;

import pl.caltenex.ebooki.api.DownloadableBook;
import pl.caltenex.ebooki.api.WebServiceCallback;

abstract class BookShelfListener implements WebServiceCallback
{
    BookShelfListener(ProductionBookShelfActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onResult(Object param, Object param1)
    {
        if(param instanceof java.lang.String)
        {
            String s = (String)param;
            activity.handler.post(new UnavailableNotice(this, s));
        } else
        {
            // Every non-String result is cast, so a result of another type throws
            // ClassCastException on the callback's thread.
            DownloadableBook downloadablebook = (DownloadableBook)param;
            activity.handler.post(new DeliverResultRunnable(this, downloadablebook));
        }
    }

    @Override
    public final void onFailure(String errormsg, Object obj, long errorcode)
    {
        activity.handler.post(new ErrorDialogRunnable(this, errormsg));
    }

    @Override
    public final void onComplete(Object obj)
    {
        activity.handler.post(new HideProgressRunnable2(this));
    }

    @Override
    public final void onProgress(long current, long total)
    {
        activity.updateProgress(current, total);
    }

    public abstract void handlePublication(DownloadableBook downloadablebook);

    final ProductionBookShelfActivity activity;
}
