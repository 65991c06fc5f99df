/*
 * Releases the MediaPlayer when playback ends. This also runs after an error, because
 * PlayerErrorListener2 returns false.
 */
package pl.caltenex.ebooki;

import android.media.MediaPlayer;

final class ReleasePlayerOnCompletion
    implements android.media.MediaPlayer.OnCompletionListener
{

    public void onCompletion(MediaPlayer mediaplayer)
    {
        mediaplayer.release();
    }

    ReleasePlayerOnCompletion(SoundPlayerRunnable soundplayerrunnable)
    {
        parent = soundplayerrunnable;
    }

    final SoundPlayerRunnable parent;
}
