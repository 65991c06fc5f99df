package pl.caltenex.ebooki;

/**
 * Update progress task.
 */
final class UpdateProgressTask implements Runnable {
	
	/** Outer class. */
	final AudioPlayerController owner;
	/** Progress value. */
	final float progress;
	
	/**
	 * Constructor.
	 */
	UpdateProgressTask(AudioPlayerController owner, float progress) {
		this.owner = owner;
		this.progress = progress;
	}
	
	/** {@inheritDoc} */
	@Override
	public final void run() {
		// Applies a value read on the polling side to the bar on the handler's thread.
		owner.setProgress(progress);
	}
	
}
