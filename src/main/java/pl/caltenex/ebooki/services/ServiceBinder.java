/*
 * Returned from onBind, so bound clients reach the running service through getService.
 */
package pl.caltenex.ebooki.services;

import android.os.Binder;

public final class ServiceBinder extends Binder {
	final BooksDownloadingService service;

	// constructor
	public ServiceBinder(BooksDownloadingService service) {
		this.service = service;
	}
	
	public final BooksDownloadingService getService(){
		return service;
	}
}
