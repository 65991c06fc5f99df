/*
 * Downloads one book's content into a temporary file, shows progress in a dialog and, on success,
 * copies the file into place and records it in the book entries. startDownloadFrom creates a
 * ResumableDownloader that calls back into this object: progress and errors arrive through
 * onProgress and onError and are posted to the handler, so dialogs are only touched in run or in
 * DownloadErrorTask. A resume restarts from the temporary file's current size, which
 * DownloadErrorDialogListener reads from tmpPath before calling startDownloadFrom again.
 */
package pl.caltenex.ebooki;

import android.content.Context;
import android.os.Handler;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

import lombok.SneakyThrows;
import pl.caltenex.ebooki.api.BookEntries;
import pl.caltenex.ebooki.api.DownloadableBook;
import pl.caltenex.ebooki.download.DownloadCallbacks;
import pl.caltenex.ebooki.download.ResumableDownloader;
import pl.caltenex.ebooki.splash.R;
import pl.caltenex.ebooki.task.view.AppUtils;

/**
 * Book downloader.
 */
public final class BookDownloader implements Runnable, DownloadCallbacks {

	/** Context. */
	Context context;
	/** Resumable downloader. */
	ResumableDownloader downloader;
	/** Loading dialog. */
	LoadingDialog progressDialog;
	/** Error dialog. */
	ErrorDialogHelper errorDialog;
	/** TRUE if the download is finished. */
	boolean finished;
	/** Total length of data to download. */
	long totalLength;
	/** Downloaded data length. */
	private long downloaded;
	/** Book download object. */
	private DownloadableBook storage;
	/** Handler. */
	private Handler handler;
	/** Name of the file to download. */
	private String fileName;
	/** Destination folder. */
	private String destPath;
	/** Path of temporary file. */
	String tmpPath;
	/** Path of book file. */
	private String bookPath;
	
	/** Start download. */
	public final void startDownload() {
		// Starting at size zero also removes any leftover temporary file, so the book is fetched
		// from the beginning.
		startDownloadFrom(0, 0);
	}
	
	/**
	 * Method initiating downloading process.
	 * 
	 * @param fileSize File size
	 * @param totalLength Total length of content
	 */
	public final void startDownloadFrom(long fileSize, long totalLength) {
		AppUtils.logDebug("start download " + fileSize + "  " + totalLength);
		
		// A nonzero fileSize means resuming, so the partial temporary file must be kept for the
		// append.
		if (fileSize == 0) {
			AppUtils.deletePublication(context, tmpPath);
		}
		
		finished = false;
		String url = storage.getContentUrl();
		
		progressDialog = new LoadingDialog(context, context.getString(R.string.downloading_book_progress_title));
		// The cancel button stops the downloader through DownloadCancelListener, which reads
		// progressDialog and downloader from this object.
		progressDialog.setButton(context.getString(R.string.cancel), new DownloadCancelListener(this));
		progressDialog.show();
		
		downloader = new ResumableDownloader(context, url, this, fileSize, totalLength);
	}
	
	/** {@inheritDoc} */
	@Override
	public final synchronized void onProgress(long downloaded, long totalLength) {
		// Clamped to at least 1 so the dialog maximum is never zero, even when the length is
		// unknown.
		this.totalLength = Math.max(1, totalLength);
		
		if (totalLength > 0) {
			// Throttles UI updates to one per mebibyte: if the last posted value is 0, a report of
			// 1,500,000 is posted, but a following 2,000,000 is not, because it differs by only
			// 500,000.
			if (Math.abs(this.downloaded - downloaded) > 1048576) {
				this.downloaded = downloaded;
				handler.post(this);
			}
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public final void run() {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
		progressDialog.setMax((int)totalLength);
		progressDialog.setProgress((int)downloaded);
	}
	
	/** {@inheritDoc} */
	@Override
	public final void onError(String message, boolean retry, long totalLength) {
		handler.post(new DownloadErrorTask(this, retry, totalLength, message));
	}
	
	/** {@inheritDoc} */
	@Override
	@SneakyThrows
	public final void onComplete(String md5Hash) {
		// Set first so the completion is recorded even if the copy below fails.
		finished = true;
		
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		
		AppUtils.deletePublication(context, fileName);
		
		try {
			// The temporary file is copied under fileName into destPath; only after the copy
			// succeeds are the book entries loaded, updated with the MD5 hash and saved back.
			AppUtils.copyAssetFile(context, tmpPath, fileName, null, destPath);

			BookEntries entries = new BookEntries(context);
			entries.load(bookPath);
			entries.applyDownload(storage, fileName, md5Hash);
			entries.save(bookPath);
		} catch (Exception e) {
			e.printStackTrace();
			// SneakyThrows lets this checked exception leave a method that declares none.
			throw new Exception("Unable to rename downloaded File! " + e.getMessage());
		}
	}

	/** {@inheritDoc} */
	@Override
	public final OutputStream openOutputStream(boolean append) throws FileNotFoundException {
		// With append true the resumed bytes are added after the partial file; with false the file
		// is truncated.
		return new FileOutputStream(tmpPath, append);
	}
	
	/** Cancel download. */
	public final void cancel() {
		if (downloader != null) {
			downloader.cancel();
		}
		
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		
		if (errorDialog != null) {
			errorDialog.dismiss();
		}
		
		// Cancelling discards the partial file, so a later start cannot resume from it.
		AppUtils.deletePublication(context, tmpPath);
	}

	/** {@inheritDoc} */
	@Override
	public final void onCancel() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
}
