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
     * java.util.Timer calls this on its own thread, not the UI thread.
     */
    public void run()
    {
        activity.startNextScreen();
    }

    final SplashActivity activity;
}
