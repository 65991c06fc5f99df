/*
 * Forwards every click on the view it is attached to straight to the player's onBackPressed, with
 * no other handling.
 */
package pl.caltenex.ebooki;

import android.view.View;

/**
 * A {@link View.OnClickListener} implementation.
 */
final class VideoBackButtonListener implements View.OnClickListener {
    VideoBackButtonListener(VideoPlayer p) {
        player = p;
    }

    @Override
    public final void onClick(View v) {
        player.onBackPressed();
    }

    final VideoPlayer player;
}
