/*
 * When a track ends, releases the MediaPlayer, restores the play button and clears the owner's
 * player and progress, so the next play starts over.
 */
package pl.caltenex.ebooki.task.view;

import android.media.MediaPlayer;

final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    final AudioPlayerView owner;

    PlaybackCompletionListener(AudioPlayerView view) {
        owner = view;
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        player.release();
        owner.showPausedState();
        owner.player = null;
        owner.playbackProgress = 0;
    }
}
