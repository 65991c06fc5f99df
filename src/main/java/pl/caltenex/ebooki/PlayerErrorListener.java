package pl.caltenex.ebooki;

import android.media.MediaPlayer;

/**
 * Player error listener.
 */
final class PlayerErrorListener implements MediaPlayer.OnErrorListener {
	
	/** Play task thread. */
	final PlaySoundTask task;
	
	/**
	 * Constructor.
	 * 
	 * @param task Play task thread
	 */
	PlayerErrorListener(PlaySoundTask task) {
		this.task = task;
	}
	
	/** {@inheritDoc} */
	@Override
	public final boolean onError(MediaPlayer player, int what, int extra) {
		System.out.println("onError " + what + "  "  + extra);
		task.owner.showPlayButton("onerror");
		// Returning false marks the error unhandled, so MediaPlayer also calls the completion
		// listener.
		return false;
	}

}
