package pl.caltenex.ebooki;

import android.media.MediaPlayer;

/**
 * A {@link android.media.MediaPlayer.OnErrorListener} implementation that
 * logs playback errors reported by the {@link android.media.MediaPlayer}.
 */
final class VideoErrorListener implements MediaPlayer.OnErrorListener {
    VideoErrorListener(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public final boolean onError(MediaPlayer p, int what, int extra) {
        BookUtils.log("VideoPlayer On error " + what + " extra:" + extra);
        // Returning false marks the error as not handled, so MediaPlayer then calls its completion
        // listener.
        return false;
    }

    final VideoPlayer player;
}
