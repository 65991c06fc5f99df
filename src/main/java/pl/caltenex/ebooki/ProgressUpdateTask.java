package pl.caltenex.ebooki;

import pl.caltenex.ebooki.customviews.ProgressCircle;

/**
 * Progress update task.
 */
final class ProgressUpdateTask implements Runnable {

	/** Outer class. */
	final ShelfDownloadCallback outer;
	/** Progress circle. */
	final ProgressCircle circle;
	/** Progress value. */
	final float value;
	
	/**
	 * Constructor.
	 */
	ProgressUpdateTask(ShelfDownloadCallback outer, ProgressCircle circle, float value) {
		this.outer = outer;
		this.circle = circle;
		this.value = value;
	}
	
	/** {@inheritDoc} */
	@Override
	public final void run() {
		// Posted through the circle's view, so the value is set on the UI thread, not the callback
		// thread.
		circle.setValue(value);
	}
	
}
