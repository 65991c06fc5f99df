package pl.caltenex.ebooki;

import android.content.Context;
import android.widget.MediaController;

/**
 * Default implementation of a {@link MediaController} class.
 */
final class VideoMediaController extends MediaController {

    VideoMediaController(VideoPlayer p, Context context) {
        super(context);
        player = p;
    }

    /**
     * Never shows while the player is in intro mode. The first request outside intro mode is also
     * dropped, so the controller appears only on a later request.
     */
    @Override
    public final void show() {
        if (player.introMode) {
            // don't show the media controller in intro mode
            return;
        }

        // The first show request is skipped
        if (skipFirstShow) {
            skipFirstShow = false;
            return;
        }

        super.show();
    }

    @Override
    public final void show(int timeout) {
        if (player.introMode) {
            // don't show the media controller in intro mode
            return;
        }

        if (skipFirstShow) {
            // See show()
            skipFirstShow = false;
            return;
        }

        super.show(timeout);
    }

    /**
     * This flag is shared by both show overloads, so whichever overload runs first consumes it.
     */
    private boolean skipFirstShow = true;
    final VideoPlayer player;
}
