/*
 * Hides the pause button that AudioPlayerView.addView received; it is posted to the owner's
 * handler instead of run inline.
 */
package pl.caltenex.ebooki.task.view;

import android.view.View;

final class HideButtonRunnable implements Runnable {

    final AudioPlayerView owner;
    final ClickableButtonView button;

    HideButtonRunnable(AudioPlayerView view, ClickableButtonView buttonView) {
        owner = view;
        button = buttonView;
    }

    @Override
    public final void run() {
        button.setVisibility(View.INVISIBLE);
    }
}
