/*
 * Click handler that closes the image activity by finishing it.
 */
package pl.caltenex.ebooki;

import android.view.View;

final class ImageCloseListener implements View.OnClickListener {
    final ImageActivity activity;

    ImageCloseListener(ImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        activity.finish();
    }
}
