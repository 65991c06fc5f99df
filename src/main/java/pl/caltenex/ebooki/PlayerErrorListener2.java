/*
 * MediaPlayer error listener that prints the what and extra codes and returns false. Returning
 * false makes the player then call its completion listener, as the Android API specifies.
 */
package pl.caltenex.ebooki;

import android.media.MediaPlayer;

final class PlayerErrorListener2
    implements android.media.MediaPlayer.OnErrorListener
{

    public boolean onError(MediaPlayer mediaplayer, int i, int j)
    {
        System.out.println((new StringBuilder()).append("onError ").append(i).append("  ").append(j).toString());
        return false;
    }

    PlayerErrorListener2(SoundPlayerRunnable soundplayerrunnable)
    {
        parent = soundplayerrunnable;
    }

    final SoundPlayerRunnable parent;
}
