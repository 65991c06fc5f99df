package pl.caltenex.ebooki;

import java.util.TimerTask;

final class SplashTimerTask extends TimerTask
{


    SplashTimerTask(SplashActivity splashactivity)
    {
        super();
        activity = splashactivity;
    }

    /**
     * java.util.Timer calls this on its own thread, so the next screen is started on the UI thread.
     */
    public void run()
    {
        activity.runOnUiThread(activity::startNextScreen);
    }

    final SplashActivity activity;
}
