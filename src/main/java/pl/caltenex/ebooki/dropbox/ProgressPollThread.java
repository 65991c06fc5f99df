/*
 * Background loop started by the auth activity: every 500 ms while running is set, it posts a
 * ProgressUpdateRunnable to the handler unless the activity is paused.
 */
package pl.caltenex.ebooki.dropbox;

final class ProgressPollThread implements Runnable
{

    final DropboxAuthActivity activity;

    ProgressPollThread(DropboxAuthActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        do
        {
            // The flag is checked before each sleep, so the loop ends within about one 500 ms
            // period after finish.
            if(!activity.running)
                break;
            if(!activity.paused)
                activity.handler.post(new ProgressUpdateRunnable(this));
            try
            {
                Thread.sleep(500L);
            }
            catch(Exception exception) { }
        } while(true);
    }
}
