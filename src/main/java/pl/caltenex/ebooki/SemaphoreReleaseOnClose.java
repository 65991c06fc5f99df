package pl.caltenex.ebooki;

import pl.caltenex.ebooki.task.view.AppUtils;

/**
 * Releases the package load semaphore when the stream is closed.
 * 
 */
final class SemaphoreReleaseOnClose implements StreamCloseListener {

	final EbookPackage owner;

	SemaphoreReleaseOnClose(EbookPackage owner) {
		this.owner = owner;
	}

	@Override
	public final void onStreamClosed() {
		AppUtils.logDebug("BEFORE SEMAPHORE RELEASE " + EbookPackage.activeLoads);
		// Each stream close releases one permit. It must run once per stream to keep acquires and
		// releases balanced.
		EbookPackage.loadSemaphore.release();
		AppUtils.logDebug("AFTER SEMAPHORE RELEASE");
	}
}
