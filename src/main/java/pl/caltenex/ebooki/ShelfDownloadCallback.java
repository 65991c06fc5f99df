/*
 * Receives download events from the download service and mirrors them in the shelf activity's
 * downloadingBooks and pendingBooks maps. Progress is always stored, but redrawing is throttled by
 * one timestamp shared by all books; finished and failed downloads drop the book from both maps
 * and refresh the shelf.
 */
package pl.caltenex.ebooki;

import pl.caltenex.ebooki.customviews.ProgressCircle;
import pl.caltenex.ebooki.services.DownloadCallback;

/**
 * Callback - ProductionShelfActivity.class.
 */
final class ShelfDownloadCallback implements DownloadCallback {
	
	/** Outer calss. */
	final ShelfServiceConnection owner;
	
	/** 
	 * Constructor.
	 * 
	 * @param owner Outer class
	 */
	ShelfDownloadCallback(ShelfServiceConnection owner) {
		this.owner = owner;
	}
	
	/** {@inheritDoc} */
	@Override
	public final void onDownloadProgress(String code, float progress) {
		owner.activity.downloadingBooks.put(code, progress);
		
		long now = System.currentTimeMillis();
		// The timestamp is shared, so with the last update at 1000 ms, a report at 1150 is only
		// stored, while one at 1201 is drawn and moves the timestamp to 1201, whichever book it
		// concerns.
		if (now > owner.activity.timestamp + 200) {
			ProgressCircle progressCircle = (ProgressCircle)owner.activity.pendingBooks.get(code);
			
			if (progressCircle != null) {
				// Posting to the circle's view runs the update on the UI thread; books without a
				// circle are refreshed as a whole.
				progressCircle.post(new ProgressUpdateTask(this, progressCircle, progress));
			} else {
				ProductionBookShelfActivity.refreshBook(owner.activity, code);
			}
			
			owner.activity.timestamp = now;
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public final void onDownloadFinished(String code) {
		owner.activity.downloadingBooks.remove(code);
		owner.activity.pendingBooks.remove(code);
		
		ProductionBookShelfActivity.reloadBookEntry(owner.activity, code);
		
		// A visibleFolderId of 0 means no folder is open, so nothing is redrawn.
		if (owner.activity.visibleFolderId != 0) {
			ProductionBookShelfActivity.showFolder(owner.activity, owner.activity.visibleFolderId);
		}
	}

	/** {@inheritDoc} */
	@Override
	public final void onDownloadFailed(String code) {
		owner.activity.downloadingBooks.remove(code);
		owner.activity.pendingBooks.remove(code);
		
		owner.activity.refreshAdapters();
	}
		
}
