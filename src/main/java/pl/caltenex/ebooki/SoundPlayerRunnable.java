/*
 * Plays one sound for a SchematMapsActivity. It stops any current playback first, then stores a
 * new MediaPlayer on the activity and points it at a cached file descriptor. It then prepares and
 * starts the player synchronously. Completion, and an error through the false return of
 * PlayerErrorListener2, leads to the player being released by ReleasePlayerOnCompletion.
 */
package pl.caltenex.ebooki;

import android.media.MediaPlayer;

import java.io.FileDescriptor;

import pl.caltenex.ebooki.task.view.AppUtils;

final class SoundPlayerRunnable
    implements Runnable
{

    public void run()
    {
        System.out.println("play sound stop");
        activity.stopSound();
        try
        {
            activity.mediaPlayer = new MediaPlayer();
            System.out.println((new StringBuilder()).append("SchematMapsActivity play sound:").append(soundPath).append("   ").append(AppUtils.resolvePath(soundPath)).toString());
            // The cache key is the sound path with each slash replaced by an underscore, so
            // "a/b.mp3" looks up "a_b.mp3".
            FileDescriptor filedescriptor = AppUtils.getCachedFileDescriptor(activity, soundPath.replaceAll("/", "_"));
            activity.mediaPlayer.setDataSource(filedescriptor);
            activity.mediaPlayer.setOnCompletionListener(new ReleasePlayerOnCompletion(this));
            activity.mediaPlayer.setOnErrorListener(new PlayerErrorListener2(this));
            activity.mediaPlayer.prepare();
            activity.mediaPlayer.start();
        }
        catch(Exception exception)
        {
            // Failures are only printed; the new player stays in the activity's mediaPlayer field.
            exception.printStackTrace();
        }
    }

    SoundPlayerRunnable(SchematMapsActivity schematmapsactivity, String s)
    {
        activity = schematmapsactivity;
        soundPath = s;
    }

    final SchematMapsActivity activity;
    final String soundPath;
}
