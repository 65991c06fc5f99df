/*
 * Task posted by ShelfWebServiceCallback on completion; it hides the activity's wait indicator.
 */
package pl.caltenex.ebooki.login;

final class ShelfHideProgressRunnable implements Runnable {

	final ShelfWebServiceCallback	parent;

	ShelfHideProgressRunnable(ShelfWebServiceCallback parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		parent.activity.hideWait();
	}

}
