/*
 * Runs each started download as a DownloadRequest in the downloads map, keyed by its start id, and
 * hands it to a DownloadTask running in the background. Bound clients reach the service through
 * ServiceBinder, set a callback, poll getProgress or cancel downloads. When the last client
 * unbinds while downloads remain, the service goes foreground with a notification that cannot be
 * cleared, and onRebind drops it again. Each task removes its own map entry and calls stopSelf
 * with its start id when it ends.
 */
package pl.caltenex.ebooki.services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import pl.caltenex.ebooki.NotificationActivity;
import pl.caltenex.ebooki.api.DownloadableBook;
import pl.caltenex.ebooki.splash.R;

public class BooksDownloadingService extends Service {
	private final IBinder binder = new ServiceBinder(this);
    /**
     * Never null: the constructor and setCallback substitute noOpCallback, so tasks call it
     * without checks.
     */
    DownloadCallback callback;
    /**
     * Maps Integer start ids to DownloadRequest; tasks read their own entry on the main thread and
     * remove it when they finish.
     */
    Map downloads = new HashMap();
    
	private final DownloadCallback noOpCallback = new NoOpDownloadCallback(this);
    
    
    public BooksDownloadingService() {
    	this.callback = noOpCallback;
    }
    
    public final void setCallback(DownloadCallback callback) {
    	this.callback = callback == null ? noOpCallback : callback;
    }
    
    @Override
     public IBinder onBind(Intent intent) {
            return binder;
     }
    
    @Override
    public void onRebind(Intent intent) {
    	// A client is back, so the foreground notification started in onUnbind is removed.
    	stopForeground(true);
    }
    
    @Override
    public boolean onUnbind(Intent intent){
    	if(!downloads.isEmpty()){
            Notification.Builder notificationBuilder = new Notification.Builder(this);
            Intent onTapIntent = new Intent(this, NotificationActivity.class);
            onTapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent onTapPendingIntent = PendingIntent.getActivity(this, 0, onTapIntent, PendingIntent.FLAG_IMMUTABLE);
            notificationBuilder
            	.setContentIntent(onTapPendingIntent)
            	.setSmallIcon(R.drawable.icon)
            	.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon))
            	.setTicker("Pobieranie publikacji")
            	.setAutoCancel(false)
            	.setContentTitle("Pobieranie...")
            	.setContentText("Pobieranie publikacji");
            
            // From Android 8 a notification shows only in a channel of the app.
            if (Build.VERSION.SDK_INT >= 26) {
            	((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel("downloads", "Pobieranie publikacji", NotificationManager.IMPORTANCE_LOW));
            	notificationBuilder.setChannelId("downloads");
            }
            Notification notification = notificationBuilder.getNotification();
            
            notification.flags |= Notification.FLAG_NO_CLEAR;
            startForeground(1, notification);
        }
    	// Returning true makes Android call onRebind when a client binds again.
    	return true;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {    	   	
    	DownloadableBook downloadableBook = new DownloadableBook(intent.getBundleExtra("downloadableBook"));
    	
    	DownloadRequest request;
    	
    	// Below API 21 the destination is a directory path string, from 21 on a tree Uri;
    	// DownloadTask picks the matching field with the same version check.
    	if(Build.VERSION.SDK_INT < 21)    		
    		request = new DownloadRequest(this, downloadableBook, intent.getStringExtra("destinationDir"));
    	else
    		request = new DownloadRequest(this, downloadableBook, (Uri)intent.getParcelableExtra("destinationDir"));
    	
    	// The entry must exist before the task starts, because the task's handlers look it up by
    	// startId; task is set before execution so cancel can reach it.
    	downloads.put(startId, request);
    	request.task = new DownloadTask(this, startId);
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    		request.task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    	else
    		request.task.execute(request);
    	
    	// If the process is killed, the intent is delivered again and the download restarts from
    	// the same extras.
    	return Service.START_REDELIVER_INTENT;
    }
    
    /**
     * Returns the product code and last progress fraction of each request, 0 before the first
     * update; requests sharing a code collapse into one entry.
     */
    final public Map getProgress() {
    	Map result = new HashMap();
    	
    	// loop throught active download requests
    	for (Iterator iterator = downloads.values().iterator(); iterator.hasNext();) {
			DownloadRequest currentDownloadRequest = (DownloadRequest) iterator.next();
			
			result.put(currentDownloadRequest.book.getProductCode(), currentDownloadRequest.progress);
		}
    	
    	return result;
    }
	

    /**
     * Only raises flags on the matching tasks; each stops after its current buffer and removes its
     * own entry. Exceptions are printed and swallowed.
     */
    final public void cancelDownload(String bookCode) {
    	// loop throught active download requests
    	try {
	    	for (Iterator iterator = downloads.values().iterator(); iterator.hasNext();) {
				DownloadRequest currentDownloadRequest = (DownloadRequest) iterator.next();
				
				if ( currentDownloadRequest.book.getProductCode().equals(bookCode) 
						&& currentDownloadRequest.task != null )
					currentDownloadRequest.task.cancel();
			}    	
    	
    	} catch (Exception ex) { ex.printStackTrace(); }
    }

	
    final public void cancelAll() {    	
    	// loop throught active download requests
    	try {
	    	for (Iterator iterator = downloads.values().iterator(); iterator.hasNext();) {
				DownloadRequest currentDownloadRequest = (DownloadRequest) iterator.next();
				
				if ( currentDownloadRequest.task != null )
					currentDownloadRequest.task.cancel();
			}    	
    	
    	} catch (Exception ex) { ex.printStackTrace(); }
    }
}
