/*
 * Builds a shelf screen that merges books found on storage with the remote book list into one row
 * per book id, and sends each row's download, remove and show actions to dialogs or to the reader.
 * A shelf refresh goes through startDownload, which creates an HttpsDownloader with this activity
 * as its listener. The downloaded data is written to remote_bookshelf.bin through
 * openOutputStream, and progress updates reach the dialog by posting this Runnable to the handler.
 * On completion the file is unpacked, deleted and the activity restarted, so onCreate rebuilds the
 * shelf. onDestroy stops the downloader, closes dialogs and deletes the file.
 */
package pl.caltenex.ebooki;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import pl.caltenex.ebooki.download.DownloadListener;
import pl.caltenex.ebooki.download.HttpsDownloader;
import pl.caltenex.ebooki.task.view.AppUtils;
import pl.caltenex.ebooki.splash.R;

public class BookShelfActivity extends Activity implements Runnable, ShelfActionListener, DownloadListener {
	private final int requestCode = 11111;
	HttpsDownloader downloadTask;
	BookDownloader2 shelfSync;
	private LinearLayout shelfLayout;
	long bytesDone;
	long bytesTotal;
	Handler handler = new Handler();
	ProgressDialog progressDialog;
	ErrorDialogHelper errorDialog;
	/**
	 * Static, so the storage choice survives the restart done by restartActivity; onCreate
	 * recomputes storagePath from it each time.
	 */
	static boolean useSdcard = true;
	static String storagePath;
	
	/** Shows the progress dialog and starts fetching with the given data. */
	static void startDownload(BookShelfActivity activity, String user, String password, String url) {
		// The dialog is created before the downloader, so progress callbacks posted to run already
		// find it; the Cancel button is handled by CancelDownloadListener.
		activity.progressDialog = new ProgressDialog(activity);
		activity.progressDialog.setTitle("Updating...");
		activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		activity.progressDialog.setButton("Cancel", new CancelDownloadListener(activity));
		activity.progressDialog.show();
		activity.downloadTask = new HttpsDownloader(url, user, password, activity);
	}
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no readable external storage, internal storage is forced; otherwise the previous
		// useSdcard value is kept.
		if (!isStorageAvailable(false)) {
			useSdcard = false;
		}
		if (useSdcard)
			storagePath = "/sdcard/";
		else
			storagePath = getFilesDir().getAbsolutePath();
		
		setContentView(R.layout.book_shelf_layout);
		// The menu button is shown only on API level 11 and above.
		if (Build.VERSION.SDK_INT >= 11) {
			Resources res = getResources();
			View menuButton = findViewById(R.id.menuButton);
			menuButton.setVisibility(View.VISIBLE);
			menuButton.setOnClickListener(new ShelfMenuListener(this, res));
		}
		
		View sdCard = findViewById(R.id.sdcardButton);
		// The toggle is hidden when there is no external storage; otherwise its background shows
		// the storage it would switch to, so the phone icon appears while the SD card is in use.
		if (!isStorageAvailable(false)) {
			sdCard.setVisibility(View.GONE);
		} else {
			if (useSdcard) {
				sdCard.setBackgroundResource(R.drawable.phone_button_states);
			} else {
				sdCard.setBackgroundResource(R.drawable.sdcard_button_states);
			}
			sdCard.setOnClickListener(new ViewToggleListener(this));
		}
		shelfLayout = (LinearLayout) this.findViewById(R.id.linearLayout);
		findViewById(R.id.refreshButton).setOnClickListener(new RefreshClickListener2(this));
		// Any failure while building rows is printed, and the shelf keeps whatever rows were
		// already added.
		try {
			shelfLayout.removeAllViews();
			List<BookShelfItemView> list = loadBooks();
			AppUtils.logDebug("refreshList list size:" + list.size());
			if (list.size() > 0) {
				for (BookShelfItemView v : list) {
					AppUtils.logDebug("refreshList list adding view:" + v);
					shelfLayout.addView(v);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		BookTools.addVersionLabel(this);
	}
	
	/**
	 * Returns true when storage is mounted; read-only mounted storage also counts when writeAccess
	 * is false, so a read-only card passes the onCreate check but fails the download check.
	 */
	private static boolean isStorageAvailable(boolean writeAccess) {
		try {
			String state = Environment.getExternalStorageState();
			boolean isValid = Environment.MEDIA_MOUNTED.equals(state)
					|| (!writeAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
			return isValid;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Returns one row per distinct book id across the local and remote tables; for an id found on
	 * only one side, the other book is null in bind. Row order follows Hashtable enumeration, not
	 * title or id. If loading throws, the rows built so far are returned.
	 */
	private List loadBooks() {
		List<BookShelfItemView> list = new Vector<BookShelfItemView>();
		try {
			Hashtable<String, LocalBookInfo> local = BookUtils.getLocalBooks(this, new File(storagePath));
			Hashtable<String, RemoteBook> remote = BookUtils.getRemoteBooks(this);
			// Used as a set: putting the same id from both tables collapses it to one key, and the
			// dummy values are never read.
			Hashtable<String, Object> keys = new Hashtable<String, Object>();
			// load remote books
			{
				for (Enumeration<RemoteBook> e = remote.elements(); e.hasMoreElements();) {
					RemoteBook book = e.nextElement();
					String bookid = book.getBookId();
					Object r = new Object();
					Object res = keys.put(bookid, r);
					AppUtils.logDebug("loadXMLAndGenerateItems:" + "ADDED REMOTEBOOK ID:" + bookid + " result:" + res);
				}
			}

			// load local books
			{
				for (Enumeration<LocalBookInfo> e = local.elements(); e.hasMoreElements();) {
					LocalBookInfo book = e.nextElement();
					String bookid = book.getId();
					Object r = new Object();
					Object res = keys.put(bookid, r);
					AppUtils.logDebug("loadXMLAndGenerateItems:" + "ADDED LOCALBOOK ID:" + bookid + " result:" + res);
				}
			}
			for (Enumeration<String> e = keys.keys(); e.hasMoreElements();) {
				String bookid = e.nextElement();
				AppUtils.logDebug("loadXMLAndGenerateItems:" + "RETRIEVING ID:" + bookid + " local:" + local.get(bookid) + "  remote:" + remote.get(bookid));
				LocalBookInfo localBook = local.get(bookid);
				RemoteBook remoteBook = remote.get(bookid);
				BookShelfItemView view = (BookShelfItemView) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.book_shelf_item_layout, null);
				view.bind(localBook, remoteBook, BookShelfActivity.this);
				list.add(view);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}
	
	@Override
	public final synchronized void onProgress(long bytesDone, long bytesTotal) {
		if (bytesTotal > 0) {
			float progress = (float) Math.abs(this.bytesDone - bytesDone) / bytesTotal;
			if (progress > 0.01F) {
				this.bytesDone = bytesDone;
				this.bytesTotal = bytesTotal;

				handler.post(this);
			}
		}
	}
	
	@Override
	public void run() {
		// Runs on the handler's thread; both byte counts are cast to int for the dialog.
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
		progressDialog.setMax((int) bytesTotal);
		progressDialog.setProgress((int) bytesDone);
	}
	
	@Override
	public final void onError(String message) {
		// The error dialog is posted to the handler rather than shown from the callback, and the
		// partial shelf file is removed.
		handler.post(new ErrorDialogRunnable2(this, message));
		AppUtils.deleteRemoteBookShelfFile(this);
	}
	
	@Override
	public final void onComplete(String result) throws IOException {
		// The file is unpacked before it is deleted; the restart then reloads the shelf from the
		// new data.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		AppUtils.unpackRemoteBookShelfFile(this);
		AppUtils.deleteRemoteBookShelfFile(this);
		restartActivity();
	}
	
	final void restartActivity() {
		// CLEAR_TOP together with finish gives a fresh instance whose onCreate rebuilds the list.
		Intent i = new Intent(this, BookShelfActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}
	
	@Override
	public final OutputStream openOutputStream() throws FileNotFoundException {
		// Each download overwrites the same file in the app's internal files directory.
		return new FileOutputStream(new File(getFilesDir(), "remote_bookshelf.bin"));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any running download and closes open dialogs so they are not left on a destroyed
		// window, then removes the temporary file.
		if (downloadTask != null) {
			downloadTask.stop();
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (errorDialog != null) {
			errorDialog.dismiss();
		}
		AppUtils.deleteRemoteBookShelfFile(this);
		if (shelfSync != null) {
			shelfSync.cancel();
		}
	}
	
	@Override
	public final void onShelfAction(ShelfAction action, final BookShelfItemView item) {
		DialogInterface.OnClickListener dialogClickListener;
		AlertDialog.Builder builder;
		switch (action) {
			case download:
				// Write access is required only when books go to the SD card; otherwise a
				// data-usage warning is shown and its answer goes to CredentialsDialogListener.
				if (useSdcard && !isStorageAvailable(true)) {
					errorDialog = new ErrorDialogHelper(this, "Error!",
							"There is no SDCARD installed or current SDCARD has no write access!", "OK");
				} else {
					dialogClickListener = new CredentialsDialogListener(this, item);
					builder = new AlertDialog.Builder(this);
					builder.setTitle("Attention");
					builder.setMessage(
							"Downloading publications or list of publications usually requires lots of data transfer, please make sure you use Wi-Fi connectivity for this. Are you sure you want to continue?")
							.setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();

				}
				break;
			case remove:
				// Deleting is reached only from the delete button, which bind shows only when a
				// local book exists.
				final LocalBookInfo localBook = item.getLocalBook();
				dialogClickListener = new ConfirmDeleteListener(this, localBook);
				builder = new AlertDialog.Builder(this);
				builder.setTitle("Please confirm");
				builder.setMessage("Are you sure you want to delete " + localBook.getTitle() + " publication?")
						.setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
				break;
			case show:
				// Non-digits are stripped before comparing with 6: for example, "format7" becomes
				// 7, which is above 6, so the update prompt appears, while "format5" opens the
				// book.
				String versionNumber = item.getLocalBook().getFormatVersion().replaceAll("\\D", "");
				int supportedVersion = 6;
				if (supportedVersion < Integer.parseInt(versionNumber)) // this version supports format 6 and older
				{
					dialogClickListener = new UpdateDialogListener(this);
					builder = new AlertDialog.Builder(this);
					builder.setTitle("Error");
					String message = "You are trying to open a publication in a format that is unsupported by this version of publication reader, please update your application to a version supporting "
							+ item.getLocalBook().getFormatVersion() + " or newer format. Do you want to open update location?";
					builder.setMessage(message).setPositiveButton("Yes", dialogClickListener)
							.setNegativeButton("No", dialogClickListener).show();
				} else {
					// The book's local path is passed to SplashActivity, and this screen is
					// finished.
					Intent i = new Intent(this, SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra(SplashActivity.assetsPathExtra, item.getLocalBook().getPath());
					startActivity(i);
					finish();
				}
				break;
			default:
				break;
		}
	}
	
}
