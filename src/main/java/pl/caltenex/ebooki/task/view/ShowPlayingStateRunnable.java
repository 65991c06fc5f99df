/*
 * Hides the model's play button and shows its pause button, the reverse of
 * ShowPausedStateRunnable; it is posted through the owner's handler, and any exception while
 * reaching the buttons is swallowed.
 */
package pl.caltenex.ebooki.task.view;

import android.view.View;

import pl.caltenex.ebooki.task.node.SoundNode;

final class ShowPlayingStateRunnable implements Runnable {

    final AudioPlayerView owner;

    ShowPlayingStateRunnable(AudioPlayerView view) {
        owner = view;
    }

    @Override
    public final void run() {
        try {
            (((SoundNode) owner.getModel())).getPlayButton().getView().setVisibility(View.INVISIBLE);
            (((SoundNode) owner.getModel())).getPauseButton().getView().setVisibility(View.VISIBLE);
        } catch (Exception exception) {
            // ignore
        }
    }
}
