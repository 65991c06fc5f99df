/*
 * Holds one download's book, its destination (a path string or a tree Uri, set by whichever
 * constructor is used), its task and its last progress fraction.
 */
package pl.caltenex.ebooki.services;

import android.net.Uri;

import pl.caltenex.ebooki.api.DownloadableBook;

final class DownloadRequest {
	final BooksDownloadingService service;
	

	// public
	public String destinationDir;
	public Uri destinationUri;
	public DownloadableBook book;
    public DownloadTask task;
    public float progress;    
    
    
    public DownloadRequest(BooksDownloadingService service, DownloadableBook book, Uri uriDir) {    	    
    	this.service = service;
		this.book = book;
		this.destinationUri = uriDir;
	}
    
    public DownloadRequest(BooksDownloadingService service, DownloadableBook book, String destinationDir) {	    	
    	this.service = service;    
		this.book = book;		
		this.destinationDir = destinationDir;
		
		// DownloadTask appends the file name directly, so "/books" becomes "/books/".
		if ( !this.destinationDir.endsWith("/") )
			this.destinationDir += "/";		
	}
}
