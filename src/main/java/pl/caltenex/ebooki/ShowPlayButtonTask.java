package pl.caltenex.ebooki;

import android.view.View;

/**
 * Task setting the visibility of the play button.
 */
final class ShowPlayButtonTask implements Runnable {

	/** Outer object. */
	final AudioPlayerController owner;
	
	/**
	 * Constructor.
	 * 
	 * @param owner Outer object
	 */
	ShowPlayButtonTask(AudioPlayerController owner) {
		this.owner = owner;
	}
	
	/** {@inheritDoc} */
	@Override
	public final void run() {
		// Runs on the handler thread; pause is hidden before play is shown, so only one is
		// visible.
		owner.pauseButton.setVisibility(View.GONE);
		owner.playButton.setVisibility(View.VISIBLE);
	}

}
