package pl.caltenex.ebooki;

import android.media.MediaPlayer;

/**
 * Player completion listener.
 */
final class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
	
	/** Play task. */
	final PlaySoundTask task;
	
	/** 
	 * Constructor.
	 * 
	 * @param task Play task
	 */
	PlayerCompletionListener(PlaySoundTask task) {
		this.task = task;
	}
	
	/** {@inheritDoc} */
	@Override
	public final void onCompletion(MediaPlayer player) {
		// Frees the player once playback ends and switches back to the play button.
		player.release();
		task.owner.showPlayButton("oncompletion");
	}
	
}
