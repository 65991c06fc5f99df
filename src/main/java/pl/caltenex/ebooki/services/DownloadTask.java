/*
 * Streams a book's content URL into a temp file in the chosen destination, then on the main thread
 * copies it to the final file and records it in BookEntries with its hash. doInBackground returns
 * "SUCCESS:<hash>", "ERROR:<message>", or null when cancelled, and onPostExecute branches on that
 * prefix. cancel() clears running, which the read loop checks after each chunk, and sets
 * cancelled, which selects the null result and deletes the temp file. onProgressUpdate and
 * onPostExecute find the request in service.downloads by downloadId, so the entry stays there
 * until onPostExecute removes it at the very end.
 */
package pl.caltenex.ebooki.services;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.provider.DocumentFile;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import pl.caltenex.ebooki.ProductionBookShelfActivity;
import pl.caltenex.ebooki.EbookPackage;
import pl.caltenex.ebooki.BookSource;
import pl.caltenex.ebooki.splash.R;
import pl.caltenex.ebooki.task.view.AppUtils;
import pl.caltenex.ebooki.api.BookEntries;

final class DownloadTask extends AsyncTask<DownloadRequest, Long, String> {
	final BooksDownloadingService service;
	
	/**
	 * The service start id: both the key into service.downloads and the argument to stopSelf.
	 */
	int downloadId;
	volatile boolean running = true;
	volatile boolean cancelled;
	/**
	 * Set in doInBackground and read in onPostExecute; treeUri is only set on API 21 and up.
	 */
	String finalPath, tempPath;
	String treeUri, fileName;
	long resumeOffset;	
	
	@Override
	protected final void onPostExecute(String result)
    {
		// Read first, because the entry is removed at the end of this method.
		String bookCode = ((DownloadRequest)service.downloads.get(downloadId)).book.getProductCode();
		
        try
        {       	
        	// A null result, as returned after cancel, throws here and is reported through
        	// onDownloadFailed like any error.
        	if (!result.startsWith("SUCCESS:"))
            {
        		// error occured
                if (result.startsWith("ERROR:"))
                    result = result.substring(6);

                throw new Exception(result);
            }
        	
        	// extract hash
            String downloadHash = result.substring(8);
            
            // get current client login
            String clENTlOGID = ProductionBookShelfActivity.getClientLogin(service.getApplicationContext());
            // Clears any older copy at the final path before the temp file is copied there.
            AppUtils.deletePublication(service.getApplicationContext(), finalPath);            
                            
            try {
            	AppUtils.copyAssetFile(service.getApplicationContext(), tempPath, finalPath, treeUri, fileName);
            	
                BookEntries bookEntries = new BookEntries(service.getApplicationContext());
                
                // Loads the current client's entries before changing them, so saving keeps that
                // client's other books.
                bookEntries.load(clENTlOGID);
                bookEntries.applyDownload(((DownloadRequest)service.downloads.get(downloadId)).book, finalPath, downloadHash);
                bookEntries.save(clENTlOGID);    
                
            } catch (Exception e) {
            	throw new Exception("Unable to rename downloaded File! " + e.getMessage());
            }
            
            ((DownloadRequest)service.downloads.get(downloadId)).progress = 1;
            service.callback.onDownloadFinished(bookCode);
            
        } catch (Exception ex) {
            service.callback.onDownloadFailed(bookCode);
            
        }

        // stopSelf with a start id stops the service only if that id is the most recent one passed
        // to onStartCommand.
        service.stopSelf(downloadId);
        // The cast boxes the id to Integer, the same key type onStartCommand put.
        service.downloads.remove((Object)downloadId);        
    }
	
	@Override
    protected final void onProgressUpdate(Long... progress)
    {
		String bookCode = ((DownloadRequest)service.downloads.get(downloadId)).book.getProductCode();
		
    	// Example: 262144 of 1048576 bytes gives 0.25. getContentLength returns -1 when the length
    	// is unknown; no update is published then.
    	float percentage = (float)progress[0] / progress[1]; 
    	((DownloadRequest)service.downloads.get(downloadId)).progress = percentage;
    	
        // Runs on the main thread, like onPostExecute.
        service.callback.onDownloadProgress(bookCode, percentage);
    }	
	
	public DownloadTask(BooksDownloadingService service, int downloadId) {
		super();
		this.service = service;
		this.downloadId = downloadId;
	}	
	
	@Override
    protected final String doInBackground(DownloadRequest... params) {    	
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        
        try {
        	// This is a system property, so it applies to every later connection in the process,
        	// not just this one.
        	System.setProperty("http.keepAlive", "false");

        	URL url = new URL(params[0].book.getContentUrl());
        	AppUtils.logDebug("URL:" + url.toString());
        	
    		connection = (HttpURLConnection) url.openConnection();
	    		        	
        	HttpURLConnection.setFollowRedirects(false);        		       	        
        	connection.setRequestMethod("GET");
        	connection.setDoOutput(false);
        	connection.setDoInput(true);
        	// Asks for the bytes from resumeOffset on; the output below is opened for appending in
        	// the same case, and 206 is accepted as a partial response.
        	if (resumeOffset > 0)
            	connection.addRequestProperty("Range", "bytes=" + resumeOffset + "-");
        	
        	connection.connect();
			int responseCode = connection.getResponseCode();
			switch (responseCode) {
				case HttpURLConnection.HTTP_MOVED_PERM:
				case HttpURLConnection.HTTP_MOVED_TEMP:
				case HttpURLConnection.HTTP_SEE_OTHER:
				case 307:
					// follow the redirection
					String location = connection.getHeaderField("Location");
					connection.disconnect();
					
					// Resolves a relative Location against the current URL and opens one new
					// connection; its response code is not checked again.
					url = new URL (url, location);
					connection = (HttpURLConnection) url.openConnection();					                                   													
                	connection.setRequestMethod("GET");
                	connection.setDoOutput(false);
                	connection.setDoInput(true);     
                	
                	connection.connect();
                	break;
                	
				case 200:
				case 206:
	            	break;
					
				case 404:
					// page not found	            	
					throw new Exception("The element you are trying to download doesn't exist!");
	            		
				// HTTP_BAD_REQUEST      400
				// HTTP_UNAUTHORIZED     401
				// HTTP_FORBIDDEN        403
				// HTTP_INTERNAL_ERROR   500
				default:
	            	// Every other code, including 4xx and 5xx, becomes an "ERROR:" result through
	            	// the catch below.
	            	throw new Exception("Invalid server response: HTTP" + connection.getResponseCode());

			}                    			   				                            					
		    
	    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

				Uri uriDir = params[0].destinationUri;
	    		treeUri = uriDir.toString();

	        	DocumentFile pickedParentDir = DocumentFile.fromTreeUri(service.getApplicationContext(), uriDir);											

				// For product code "AB12" this gives "AB12.bin" and the temp name "AB12.bin_tmp".
				fileName = params[0].book.getProductCode() + ".bin";
				String tempFileName = fileName + "_tmp";

				// Reuses a file of that name in the picked directory or creates it; the "uri:"
				// prefix sets these paths apart from the plain file paths of the other branch.
				DocumentFile pickedFile = pickedParentDir.findFile(fileName);
				if(pickedFile == null){
					pickedFile = pickedParentDir.createFile("application/octet-stream", fileName);
				}
				finalPath = "uri:"+pickedFile.getUri().toString();

				pickedFile = pickedParentDir.findFile(tempFileName);
				if(pickedFile == null){
					pickedFile = pickedParentDir.createFile("application/octet-stream", tempFileName);
				}
				tempPath = "uri:"+pickedFile.getUri().toString();

				// "wa" appends to an existing temp file when resuming, while "w" truncates it.
				output = service.getApplicationContext().getContentResolver().openOutputStream(pickedFile.getUri(), (resumeOffset > 0) ? "wa" : "w");

			}else{
				// pre-lollipop
				String destinationDir = params[0].destinationDir;

				fileName = params[0].book.getProductCode() + ".bin";
				finalPath = destinationDir + fileName;
				tempPath = finalPath + "_tmp";

				output = new FileOutputStream(tempPath, resumeOffset > 0);
			}

			input = connection.getInputStream();
                
            long total = 0;
            int count;
            // Starts at the resume offset, so the progress fraction counts bytes already on disk.
            long currentSize = resumeOffset;
            
            // get file info
            if (total == 0)
            {
                // total file size
                total = connection.getContentLength();
            }
            
            AppUtils.logDebug("TOTAL SIZE: " + total);             
                                    	            
            // read data into the temp file
            byte data[] = new byte[512 * 1024];
            // read returns -1 only at end of stream, so a zero-byte read just loops again.
            while ((count = input.read(data)) >= 0)
            {
                output.write(data, 0, count);
                currentSize += count;
                if (total > 0)
                    publishProgress(currentSize, total);

                // Checked after each chunk is written, so a cancel takes effect within one more
                // 512 KiB buffer.
                if (!running)
                    throw new InterruptedException(service.getApplicationContext().getString(R.string.download_abort_message));
            }
            
            AppUtils.logDebug("Download finished?: " + currentSize);
            
            // Closed before hashing so that every written byte is in the file that BookSource
            // reads.
            output.close();

            // generate hash from temp file
            BookSource tempSource = new BookSource(service.getApplicationContext(), tempPath);
            EbookPackage tempEbook = new EbookPackage();

            tempEbook.load(tempSource);
            // The hash of the temp file travels to onPostExecute inside the result string.
            return "SUCCESS:" + tempEbook.computeHash(tempSource);

        } catch (MalformedURLException e) {
        	e.printStackTrace();
        	
        	// After cancel() every catch returns null instead of an error message.
        	if(cancelled)  
            	return null;
            else
                return "ERROR:Malformed url! " + e.getMessage();
        
        } catch (IOException e) { 
        	e.printStackTrace();
        	
        	if(cancelled)
        		return null;
        	else
        		return "ERROR:" + e.getMessage();
        	
        } catch (InterruptedException e) {
        	if(cancelled)
        		return null;
        	else
        		return "ERROR:" + e.getMessage();
        
        } catch (Exception e) {
        	e.printStackTrace();
        	
        	if(cancelled)
        		return null;
        	else
        		return "ERROR:Exception! " + e.getMessage();
        	
        } finally {
        	// output may be null or already closed here; any exception is ignored.
        	try { output.close(); } catch (Exception e) {}
            
        	try {
	            // A cancelled download leaves no partial temp file behind.
	            if(cancelled)
	            {
	            	BookSource tempSource = new BookSource(service.getApplicationContext(), tempPath);
	            	
	            	if (tempSource.exists())
	            		tempSource.delete();
	            }
	        } catch (Exception ex) {};
	        
        	try { input.close(); } catch (Exception e) {}
        	try { connection.disconnect(); } catch (Exception e) {}
        }
    }
    
	
    /**
     * Both fields are volatile because this runs on a caller's thread while doInBackground reads
     * them on a worker thread.
     */
    final public void cancel() {
        cancelled = true;
        running = false;    
    }    
}
