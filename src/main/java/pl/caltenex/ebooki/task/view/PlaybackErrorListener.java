/*
 * On a playback error, restores the play button and clears the owner's player reference.
 */
package pl.caltenex.ebooki.task.view;

import android.media.MediaPlayer;

final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {

    final AudioPlayerView owner;

    PlaybackErrorListener(AudioPlayerView view) {
        owner = view;
    }

    @Override
    public final boolean onError(MediaPlayer player, int i, int j) {
        owner.showPausedState();
        owner.player = null;
        // Returning false makes MediaPlayer go on to call the completion listener, which releases
        // the player and resets progress.
        return false;
    }
}
