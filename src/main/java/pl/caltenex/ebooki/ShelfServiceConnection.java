/*
 * Links the shelf activity to the download service: on connect it stores the service, takes its
 * progress map and registers a ShelfDownloadCallback; on disconnect it undoes all three and clears
 * the book maps.
 */
package pl.caltenex.ebooki;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import pl.caltenex.ebooki.services.DownloadCallback;
import pl.caltenex.ebooki.services.ServiceBinder;

/**
 * Service connection listener - ProductionShelfActivity.class.
 */
final class ShelfServiceConnection implements ServiceConnection {
	
	/** Mother activity. */
	final ProductionBookShelfActivity activity;
	
	/** 
	 * Constructor.
	 * 
	 * @param activity Mother activity
	 */
	ShelfServiceConnection(ProductionBookShelfActivity activity) {
		this.activity = activity;
	}
	
	/** {@inheritDoc} */
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		activity.downloadService = ((ServiceBinder)service).getService();
		// The map is taken before the callback is registered, so callback updates land in this
		// map.
		activity.downloadingBooks = activity.downloadService.getProgress();
		activity.downloadService.setCallback(new ShelfDownloadCallback(this));				
	}
	
	/** {@inheritDoc} */
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// The callback is removed before the service reference is dropped, as the reference is
		// needed for the call.
		activity.downloadService.setCallback((DownloadCallback)null);
		activity.downloadService = null;
		
		activity.downloadingBooks.clear();
		activity.pendingBooks.clear();
	}

}
