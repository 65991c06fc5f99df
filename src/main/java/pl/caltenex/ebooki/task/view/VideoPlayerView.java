/*
 * A node view that plays the video named by a TextNode's text in a full-size VideoView with
 * standard media controls. The file is first copied from the ebook package into the cache and
 * played from its file Uri. Playback starts at once only when the node is enabled. Any failure
 * during setup deletes the cached copy and calls onCompletion.
 */
package pl.caltenex.ebooki.task.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import pl.caltenex.ebooki.task.node.TextNode;

public final class VideoPlayerView extends NodeView implements MediaPlayer.OnCompletionListener {

    VideoView videoView;

    public VideoPlayerView(Context context,  TextNode videoPlayerDescription) {
        super(context, videoPlayerDescription);

        videoView = new VideoView(context);
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT
        );
        addView(videoView, videoParams);

        videoView.setOnErrorListener(new VideoErrorListener(this));

        videoView.setMediaController(new MediaController(context));
        try {
            System.out.println("Setting video path: " + videoPlayerDescription.getText());
            String videoPath = videoPlayerDescription.getText();

            Uri cachedUri = AppUtils.getCachedFileUri(getContext(), videoPath);
            videoView.setVideoURI(cachedUri);

            videoView.setOnCompletionListener(this);

            videoView.requestFocus();
            if (videoPlayerDescription.isEnabled()) {
                videoView.start();
            }


        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Without this deletion, getCachedFileUri would reuse a bad or partial copy on the
                // next attempt.
                AppUtils.deleteFromCache(getContext(), videoPlayerDescription.getText());
            } catch (Exception deleteException) {
                deleteException.printStackTrace();
            }
            onCompletion(null);
        }
    }

    @Override
    public void release() {
        try {
            // Any exception from stopping is ignored, so the model and the child views are still
            // cleared.
            videoView.stopPlayback();
        } catch (Exception ignored) {
        }
        clearModel();
        removeAllViews();
    }

    /**
     * Does nothing; it is also the fallback called with null after a setup failure.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
    }
}
