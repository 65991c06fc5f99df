/*
 * Shows the model's play button and hides its pause button; AudioPlayerView posts it through its
 * handler, and any exception while reaching the buttons is swallowed.
 */
package pl.caltenex.ebooki.task.view;

import android.view.View;

import pl.caltenex.ebooki.task.node.SoundNode;

final class ShowPausedStateRunnable implements Runnable {

    final AudioPlayerView owner;

    ShowPausedStateRunnable(AudioPlayerView view) {
        owner = view;
    }

    @Override
    public final void run() {
        try {
            (((SoundNode) owner.getModel())).getPlayButton().getView().setVisibility(View.VISIBLE);
            (((SoundNode) owner.getModel())).getPauseButton().getView().setVisibility(View.INVISIBLE);
        } catch (Exception exception) {
            // ignore
        }
    }
}
