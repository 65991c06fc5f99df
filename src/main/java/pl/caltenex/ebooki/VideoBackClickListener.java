/*
 * Passes each click on its view on to the player's onBackPressed and does nothing else with the
 * click.
 */
package pl.caltenex.ebooki;

import android.view.View;

/**
 * A {@link View.OnClickListener} implementation.
 */
final class VideoBackClickListener implements View.OnClickListener {
    VideoBackClickListener(VideoPlayer p) {
        player = p;
    }

    @Override
    public final void onClick(View v) {
        player.onBackPressed();
    }

    final VideoPlayer player;
}
