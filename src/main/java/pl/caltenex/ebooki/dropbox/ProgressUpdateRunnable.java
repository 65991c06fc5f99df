/*
 * Runs on the handler's thread on each poll and mirrors pageLoaded on the progress bar, animating
 * it while a page loads and hiding it otherwise.
 */
package pl.caltenex.ebooki.dropbox;

import android.view.View;

final class ProgressUpdateRunnable implements Runnable
{

    final ProgressPollThread pollThread;

    ProgressUpdateRunnable(ProgressPollThread pollThread)
    {
        this.pollThread = pollThread;
    }

    @Override
    public final void run()
    {
        if(!pollThread.activity.pageLoaded)
        {
            pollThread.activity.progressBar.setVisibility(View.VISIBLE);
            // The bar advances 15 per tick and wraps at 100: 0, 15, and so on to 90, then 105 %
            // 100 = 5, so it cycles instead of showing real progress.
            pollThread.activity.progressBar.setProgress((pollThread.activity.progressBar.getProgress() + 15) % 100);
        }
        else
        {
            pollThread.activity.progressBar.setVisibility(View.GONE);
        }
    }
}
