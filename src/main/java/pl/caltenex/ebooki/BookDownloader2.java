/*
 * Downloads one remote book over HTTPS into a temporary file beside its destination, shows the
 * progress in a dialog, and on completion checks the reported hash against the book's checksum
 * before copying the temporary file into place. startDownload must be called first: it builds the
 * progress dialog and the HttpsDownloader, which is given this object as its listener for
 * openOutputStream, onProgress, onError and onComplete. Progress values are kept in fields and
 * applied by run on the handler's thread, because onProgress posts this object itself to the
 * handler. cancel and the dialog's cancel button both stop the same download task, and errors are
 * shown through a posted DownloadErrorRunnable.
 */
package pl.caltenex.ebooki;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

import pl.caltenex.ebooki.download.DownloadListener;
import pl.caltenex.ebooki.download.HttpsDownloader;
import pl.caltenex.ebooki.task.view.AppUtils;

/**
 * Downloads a remote book into a temporary file while showing the progress,
 * then verifies its checksum and moves it to the destination path.
 */
public class BookDownloader2 implements Runnable, DownloadListener {

  /**
   * All paths come from destPath and the book id: with destPath "/data/books" and id "42",
   * filePath is "/data/books/42.bin" and tmpFilePath is "/data/books/42.bin_tmp". A slash is added
   * only when missing, so "/data/books/" gives the same paths.
   */
  public BookDownloader2(
                RemoteBook remoteBook,
                Context context,
                Handler handler,
                String userName,
                String password,
                String destPath
        ) {
    this.context = context;
    this.book = remoteBook;
    this.handler = handler;
    this.userName = userName;
    this.password = password;
    String filePath = destPath;
    if (!filePath.endsWith("/")) {
      filePath += "/";
    }
    this.fileName = remoteBook.getBookId() + ".bin";
    this.filePath = filePath + fileName;
    this.tmpFilePath = this.filePath + "_tmp";
    AppUtils.logDebug("BookDownloader:tmpFilePath:"+tmpFilePath);
  }

  public final void startDownload() {
    AppUtils.logDebug("start download");
    // Whether file was fully downloaded or not
    this.finished = false;

    /* Url of the book (bin) file to be downloaded */
    String getRequest = book.getUrl();

    /* User credentials */
    String requestUsername = this.userName;
    String requestPassword = this.password;

    // The dialog is assigned before the downloader is constructed, so any callback from the
    // downloader finds progressDialog already set.
    this.progressDialog = new ProgressDialog(this.context);
    this.progressDialog.setTitle("Downloading...");
    this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    // The cancel listener keeps a reference to this object so it can dismiss progressDialog and
    // stop downloadTask.
    this.progressDialog.setButton(
            "Cancel",
            new DownloadCancelListener2(this)
    );
    this.progressDialog.show();

    // downloadTask stays null until this constructor returns, which is why cancel and the cancel
    // listener both check it for null.
    this.downloadTask = new HttpsDownloader(
                      getRequest,
                      requestUsername,
                      requestPassword,
                      this
    );

  }

  /**
   * Synchronized because it writes bytesDownloaded and totalBytes from the downloader's callback.
   * An update is posted only when the change since the last posted value is above 1% of total:
   * with total 1000000 and 20000 last posted, a call with 30000 gives 10000/1000000 = 0.01, which
   * is not above 0.01F, so nothing is posted, while 30001 is posted. A total of zero or less never
   * posts.
   */
  @Override
  public final synchronized void onProgress(long downloaded, long total) {
    // update only if difference is greater than 1%
    boolean updateProgress = false;

    if (total > 0) {
      if
         ( (float)Math.abs(this.bytesDownloaded - downloaded)/total > 0.01F ) {
        updateProgress = true;
      }
    }
    if (updateProgress) {
      // bytesDownloaded changes only here, so the 1% step is measured from the last posted value,
      // not from the previous call.
      this.bytesDownloaded = downloaded;
      this.totalBytes = total;
      AppUtils.logDebug("UpdateProgress:willpost");
      this.handler.post(this);
    }
  }

  /**
   * Runs on the handler's thread after onProgress posts this object; it shows the dialog again if
   * it was hidden, then applies the stored total and progress.
   */
  @Override
  public void run() {
    AppUtils.logDebug("run()");
    if (this.progressDialog == null) {
      AppUtils.logDebug("run() progressDialog == null");
    } else if (!this.progressDialog.isShowing()){
      AppUtils.logDebug("run() progressDialog.isShowing()");
      this.progressDialog.show();
    }
    AppUtils.logDebug("run() progressDialog.setMax:" + this.totalBytes);
    this.progressDialog.setMax((int)this.totalBytes);
    AppUtils.logDebug("run() progressDialog.setProgress:" + this.bytesDownloaded);
    this.progressDialog.setProgress((int)this.bytesDownloaded);
  }

  /**
   * The error dialog is posted to the handler's thread, while the temporary file is deleted at
   * once on the calling thread.
   */
  @Override
  public final void onError(String message) {
    AppUtils.logDebug("onError " + message);
    this.handler.post(new DownloadErrorRunnable(this, message));
    AppUtils.deletePublication(this.context, this.tmpFilePath);
  }

  /**
   * The downloader writes only into the temporary path, so filePath is touched only after the
   * checksum has matched in onComplete.
   */
  @Override
  public final OutputStream openOutputStream() throws FileNotFoundException {
    return new FileOutputStream(this.tmpFilePath);
  }

  /**
   * Marks the download finished and dismisses the dialog, then compares the book's checksum with
   * the downloader's hash, ignoring case. On a match the old book file is deleted and the
   * temporary file is copied to filePath; a mismatch or a failed copy is rethrown to the caller as
   * an unchecked exception.
   */
  @Override
  public void onComplete(final String checksumHash) {
    try {
      this.finished = true;
      if (this.progressDialog != null) {
        this.progressDialog.dismiss();
      }
      // Compare hashes
      int index = this.book.getChecksum().compareToIgnoreCase(checksumHash);
      if (index != 0) {
        throw new Exception(
          "Checksum of the downloaded file is not valid! "
                  + this.book.getChecksum()
                  + "   " + checksumHash
        );
      }
      AppUtils.deletePublication(this.context, this.filePath);
      // Rename file
      try {
        AppUtils.copyAssetFile(
                this.context,
                this.tmpFilePath,
                this.filePath,
                null,
                this.fileName
        );
      } catch (Exception ie) {
        ie.printStackTrace();
        throw new Exception("Unable to rename downloaded File! "
                                      + ie.getMessage());
      }
    } catch (Exception e) {
      // throwUnchecked lets the checked Exception leave a method whose signature declares none.
      throw throwUnchecked(e);
    }
  }

  /**
   * Each step checks for null, so cancel works before startDownload has run or before an error
   * dialog exists; the temporary file is removed in every case.
   */
  public final void cancel() {
    if (this.downloadTask != null) {
      this.downloadTask.stop();
    }
    if (this.progressDialog != null) {
      this.progressDialog.dismiss();
    }
    if (this.errorDialog != null) {
      this.errorDialog.dismiss();
    }
    AppUtils.deletePublication(this.context, this.tmpFilePath);
  }

  /** Throws the given throwable without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so the throwable is thrown as it is; the
    // RuntimeException return type only lets callers write throw throwUnchecked(e).
    throw (T) thrown;
  }

  private String tmpFilePath;
  private String filePath;
  private RemoteBook book;
  private String userName;
  private String password;
  private String fileName;
  Context context;
  private Handler handler;
  /**
   * totalBytes and bytesDownloaded are written under the monitor in onProgress and read by run on
   * the handler's thread.
   */
  long totalBytes;
  /**
   * Set false by startDownload and true by onComplete.
   */
  boolean finished;
  HttpsDownloader downloadTask;
  long bytesDownloaded;
  ProgressDialog progressDialog;
  /**
   * Assigned by DownloadErrorRunnable when the context is an Activity, and dismissed by cancel.
   */
  ErrorDialogHelper errorDialog;
}
