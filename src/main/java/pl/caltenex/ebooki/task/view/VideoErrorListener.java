/*
 * Logs MediaPlayer errors, with their what and extra codes, for the video view.
 */
package pl.caltenex.ebooki.task.view;

import android.media.MediaPlayer;

import pl.caltenex.ebooki.BookUtils;

final class VideoErrorListener implements MediaPlayer.OnErrorListener {

    final VideoPlayerView owner;

    VideoErrorListener(VideoPlayerView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        BookUtils.log("VideoPlayer On error " + i + " extra:" + i1);
        // Returning false leaves the error unhandled, so MediaPlayer goes on to call the
        // completion listener.
        return false;
    }
}
