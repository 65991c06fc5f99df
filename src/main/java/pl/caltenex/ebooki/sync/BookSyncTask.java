/*
 * Synchronises the book's saved state with the state service in one of two directions chosen at
 * construction. Uploading generates the task state file, reads it as UTF-8 and sends it with the
 * page results XML in an UploadStateRequest; downloading sends a DownloadStateRequest. The request
 * reports back through this object's WebServiceCallback methods. Every user message goes through
 * showMessage, which posts to the given handler and also dismisses the progress dialog, whose
 * cancel button aborts the request held in the shared request field.
 */
package pl.caltenex.ebooki.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

import pl.caltenex.ebooki.PageSelectionActivity;
import pl.caltenex.ebooki.SplashActivity;
import pl.caltenex.ebooki.StringPair;
import pl.caltenex.ebooki.api.LoginRequest;
import pl.caltenex.ebooki.api.WebServiceCallback;
import pl.caltenex.ebooki.api.WebServiceRequest;
import pl.caltenex.ebooki.splash.R;
import pl.caltenex.ebooki.task.node.TaskLayout;

public final class BookSyncTask implements WebServiceCallback  {

	/**
	 * wysyla stan ksiazki na serwer
	 * lub pobiera go z serwera
	 */

	boolean uploading = false;
	
	Context context;
	
    /**
     * All messages are posted here, so it must belong to a thread that can show toasts and dismiss
     * the dialog.
     */
    private Handler handler;
    
    boolean finished = false;
    ProgressDialog progressDialog = null;

	/**
	 * Assigned just before the request starts and read by CancelSyncListener; it stays null when
	 * no request was built.
	 */
	WebServiceRequest request;
	
	public BookSyncTask(Context context, String ssoId, boolean uploading, Handler handler) {
	    this.context = context;
	    this.handler = handler;
	    // With no sso id, only a not-logged-in message is posted; no dialog and no request are
	    // created.
	    if (ssoId == null || ssoId.length() == 0) {
	    	showMessage(context.getString(R.string.not_logged_in));
	    } else {

	    this.uploading = uploading;

	    // The dialog is shown before any work so that every later message, including errors, also
	    // dismisses it.
	    progressDialog = new ProgressDialog(this.context);
        progressDialog.setMessage(context.getString(R.string.synchronization));
        progressDialog.setButton(context.getString(R.string.cancel), new CancelSyncListener(this, context));
        progressDialog.show();

	    // wysylanie danych
	    if (uploading) {
	    
	    	    // zbudowac xml
	    	    String xmlData = "";
	    	    try {
	    		    String bookId = SplashActivity.getConfig("packageId");
	    		    SplashActivity.getConfig("packageVersion");
	    		    SplashActivity.getConfig("formatVersion");
	    		    System.out.println("zzzzz generate");
	    		    // The state file must be generated before its path is read below; any
	    		    // exception here ends the constructor with a general error and no request.
	    		    TaskLayout.generateStateFile(context, bookId);
	    		    xmlData = generatePageData(bookId);
	    	    } catch (Exception ex) {
					ex.printStackTrace();
	    		    showMessage(context.getString(R.string.general_error));
	    		    return;
	    	    }
	    
	    	    String localFileName = TaskLayout.getTaskStateFilePath(context);
	    	    System.out.println("zzzzz this.fileName " +localFileName);
	    	    File localFile = new File(localFileName);
	    	    System.out.println("zzzzz localFile " +localFile);
	    	    StringBuffer xml = new StringBuffer();
	    	    char[] buf = new char[512];
				try {
					// A missing or empty state file gives an empty book_state instead of an error.
					if (localFile.exists() && localFile.length() > 0) {
						// odczytanie
						FileInputStream fis = new FileInputStream(localFile);
						InputStreamReader isr = new InputStreamReader(fis, "UTF-8"); 
	
						int n = -1;
						while ((n = isr.read(buf)) != -1) xml.append(buf, 0, n);
						isr.close();
						fis.close();
					}
	        
					String bookState = xml.toString();
					String userId = LoginRequest.getUserId(this.context);
					String authCode = SplashActivity.placeholder;
					String productCode = SplashActivity.getConfig("productCode");

					String bookResult = xmlData;
	        		
	        		    request = new UploadStateRequest(this, userId, productCode, authCode, bookState, bookResult);
					// A false return from startIfOnline is reported as a connectivity error.
					if (!request.startIfOnline(context)) showMessage(context.getString(R.string.connectivity_error));
				} catch (Exception ex) {
					ex.printStackTrace();
					showMessage(context.getString(R.string.general_error));
					System.out.println("zzzzz no_need_to_synchronize ");
				}
	        
			// pobieranie danych
	    } else {

        String userId = LoginRequest.getUserId(this.context);
        	request = new DownloadStateRequest(this, SplashActivity.getConfig("productCode"), userId);
    			if (!request.startIfOnline(context)) {
    				showMessage(context.getString(R.string.connectivity_error));
    			} 
	    }
	    }
	}

	/**
	 * Turns each loadGames pair into a SelectedPage with second as page name and first as page id;
	 * if any pair has a null second, the list is emptied and the results XML is built from no
	 * pages.
	 */
	private String generatePageData(String bookId) {

		Context context = this.context; 
		Vector<StringPair> chapterPageInfo = PageSelectionActivity.loadGames();
	        Vector<SelectedPage> selectedItems = new Vector<SelectedPage>();
	        for (StringPair pair: chapterPageInfo) {
	        	if (pair.second == null) {
	        		selectedItems.clear();
	        		break;
	        	}
	        	else {
	        		SelectedPage page = new SelectedPage(pair.second, pair.first);
	        		selectedItems.add(page);
	        	}
	        }

	        return TaskLayout.buildResultsXml(context, bookId, selectedItems);
	}

  @Override
	public final void onProgress(long loaded, long totalSize) {
      // Rounds to a percentage: 3 of 8 gives 100.0*3/8 + 0.5 = 38.0, cast to 38. A totalSize of 0
      // yields NaN (cast to 0) or Infinity (cast to Integer.MAX_VALUE).
      int pos = (int)(100.0 * loaded / totalSize + 0.5);
      progressDialog.setProgress(pos);
  }

	@Override
	public final void onComplete(Object object) {
	    // Completion is reported with the cancelled text, which also dismisses the dialog.
	    showMessage(context.getString(R.string.cancelled));
	}

	@Override
	public final void onFailure(String message, Object object, long httpCode) {
	    showMessage(message);
	}

	/**
	 * The JSON reply is told apart by key: state_id means the upload was saved, state carries
	 * downloaded state, and message is shown as it stands; any other reply gets a generic server
	 * error text.
	 */
	@Override
	public final void onResult(Object object, Object extra) throws IOException, JSONException {
        JSONObject response = (JSONObject)object;
	    if (response.has("state_id")) {
		    showMessage(context.getString(R.string.file_uploaded));
	    } else if (response.has("state")) {
	    	String state = response.getString("state");
	    	// The downloaded state is written to the state file first because splitStateFile reads
	    	// it back from that path.
	    	FileOutputStream fos = new FileOutputStream(TaskLayout.getTaskStateFilePath(context));
			OutputStreamWriter osr = new OutputStreamWriter(fos, "UTF-8");
			osr.write(state);
			osr.close();
			fos.close();
			
			System.out.println("zzzzz split: ");
			TaskLayout.splitStateFile(context, TaskLayout.getTaskStateFilePath(context));
			
		    showMessage(context.getString(R.string.file_downloaded));
	    } else if (response.has("message")) {
		    showMessage(response.getString("message"));
	    } else {
		    showMessage(context.getString(R.string.custom_state_server_error));
	    }
	}

	/**
	 * Posting moves the toast and the dialog dismissal onto the handler's thread, whatever thread
	 * the callback ran on.
	 */
	private void showMessage(CharSequence msg) {
	    handler.post(new ShowMessageRunnable(this, msg));
	}

}
