/*
 * Plays one sound for a SoundNode and keeps the model's play and pause buttons and its progress
 * value in step with it. Clicks reach onClick, which starts, pauses or stops a MediaPlayer.
 * Starting first stops every other AudioPlayerView in the node's shared list. A one-second ticker
 * on the handler pushes position over duration to the model until the player field is cleared.
 * Button visibility changes are posted through the handler as small runnables, and the completion
 * and error listeners reset the player field from outside.
 */
package pl.caltenex.ebooki.task.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;

import java.io.IOException;
import java.util.Vector;

import pl.caltenex.ebooki.task.node.ButtonNode;
import pl.caltenex.ebooki.task.node.ButtonType;
import pl.caltenex.ebooki.task.node.SoundNode;

public final class AudioPlayerView extends NodeView implements View.OnClickListener, Runnable {

    /**
     * Null whenever no sound is loaded; the listeners, stopPlayback and release all set it back to
     * null.
     */
    MediaPlayer player;
    /**
     * Fraction of the track played, from 0 to 1, written by run and reset to 0 whenever the player
     * is dropped.
     */
    double playbackProgress = 0;
    /**
     * Created with the view, so posted runnables run on the looper of the thread that built it.
     */
    Handler handler = new Handler();

    public AudioPlayerView(Context context, SoundNode model) throws IOException {
        super(context, model);

        setBackgroundDrawable(AppUtils.getBitmapDrawableFromAssetMode(model.getSoundPath(), context, false));
    }

    @Override
    public final void release() {

        if (player != null) {
            try {
                if (player.isPlaying()) {
                    player.stop();
                }

            } catch (Exception exception) {
                // ignore
            }

            try {
                player.release();

            } catch (Exception exception) {
                // ignore
            }

            player = null;
            playbackProgress = 0;
        }

        setBackgroundDrawable(null);
        setOnClickListener(null);
        clearModel();
        removeAllViews();
    }

    @Override
    public final void onClick(View view) {

        if (view instanceof ClickableButtonView) {
            ClickableButtonView button = (ClickableButtonView) view;
            switch (button.getDetails()) {
                case play:
                    startPlayback();
                    break;

                // Pausing keeps the player and its position, so a later play takes the resume
                // branch in startPlayback.
                case pause:
                    showPausedState();
                    if (player != null) {
                        try {
                            if (player.isPlaying()) {
                                player.pause();
                            }

                        } catch (Exception exception) {
                            // ignore
                        }
                    }
                    break;

                case stop:
                    stopPlayback();

                    // One extra tick after the player is gone pushes the reset progress of 0 to
                    // the model; run then sees a null player and does not reschedule.
                    handler.postDelayed(this, 1000);
                    break;
            }
        }
    }

    @Override
    public final void addView(View view) {
        super.addView(view);

        if (view instanceof ClickableButtonView) {
            ClickableButtonView button = (ClickableButtonView) view;
            // Pause buttons start hidden, so only play shows until playback begins.
            if (((ButtonNode) button.getModel()).getType() == ButtonType.pause) {
                handler.post(new HideButtonRunnable(this, button));
            }
        }
    }

    private synchronized void startPlayback() {
        String file = ((SoundNode) getModel()).getSoundName();

        Vector<AudioPlayerView> players = ((SoundNode) getModel()).getSounds2();
        // Stops every other view in the shared getSounds2 list before this one starts.
        for (AudioPlayerView other : players) {
            if (other != this) {
                other.stopPlayback();
            }
        }

        AppUtils.logDebug("playSound " + file);

        // A player paused past its start resumes in place; otherwise a new one is built, prepared
        // synchronously and started from the beginning, with a fresh ticker.
        if (player != null && player.getCurrentPosition() > 0) {
            player.start();
            showPlayingState();

        } else {
            try {
                player = new MediaPlayer();
                player.setDataSource(AppUtils.getCachedFileDescriptor(getContext(), AppUtils.resolvePath(file)));
                player.setOnCompletionListener(new PlaybackCompletionListener(this));
                player.setOnErrorListener(new PlaybackErrorListener(this));
                player.prepare();
                player.start();
                playbackProgress = 0;
                handler.postDelayed(this, 1000);
                showPlayingState();

            } catch (Exception exception) {
                // On any failure the half-built player is released, so the field is null again and
                // the next play retries from scratch.
                exception.printStackTrace();
                if (player != null) {
                    player.release();
                    player = null;
                }
            }
        }
    }

    public final void stopPlayback() {
        showPausedState();
        if (player != null) {
            try {
                if (player.isPlaying()) {
                    player.stop();
                }

            } catch (Exception exception) {
                // ignore
            }

            try {
                player.release();

            } catch (Exception exception) {
                // ignore
            }

            player = null;
            playbackProgress = 0;
        }
    }

    private void showPlayingState() {
        handler.post(new ShowPlayingStateRunnable(this));
    }

    final void showPausedState() {
        handler.post(new ShowPausedStateRunnable(this));
    }

    @Override
    public final void run() {
        try {
            if (player != null) {
                // The 1.0 forces floating division of the two int millisecond values, e.g. 15000
                // of 60000 gives 0.25.
                playbackProgress = 1.0 * player.getCurrentPosition() / player.getDuration();
            }

        } catch (Exception exception) {
            // ignore
        }

        try {
            (((SoundNode) getModel())).getPlayer().setValue(playbackProgress);

            // Rescheduling only while a player exists ends the loop once stop, completion or an
            // error clears the field.
            if (player != null) {
                handler.postDelayed(this, 1000);
            }

        } catch (Exception exception) {
            // ignore
        }
    }
}
