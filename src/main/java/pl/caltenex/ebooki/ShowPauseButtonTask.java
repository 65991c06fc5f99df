package pl.caltenex.ebooki;

import android.view.View;

/**
 * Task setting pause button.
 */
final class ShowPauseButtonTask implements Runnable {

	/** Outer object. */
	final AudioPlayerController owner;
	
	/**
	 * Constructor.
	 * 
	 * @param owner Outer object
	 */
	ShowPauseButtonTask(AudioPlayerController owner) {
		this.owner = owner;
	}
	
	/** {@inheritDoc} */
	@Override
	public final void run() {
		// Runs on the handler thread; play is hidden before pause is shown, so only one is
		// visible.
		owner.playButton.setVisibility(View.GONE);
		owner.pauseButton.setVisibility(View.VISIBLE);
	}

}
