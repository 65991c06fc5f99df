/*
 * Receives the result of fetching the user's book list. On success it marks the first run as done,
 * merges the returned information into the stored entries for the client login, and optionally
 * stores the book URL through setUdid. It then either posts a confirmation dialog or, in quiet
 * mode, hides the wait dialog and reloads the activity directly. Failures show an error dialog
 * unless quiet, and completion posts a runnable that hides the wait dialog.
 */
package pl.caltenex.ebooki;

import java.io.IOException;
import java.util.Vector;

import pl.caltenex.ebooki.api.BookEntries;
import pl.caltenex.ebooki.api.WebServiceCallback;
import pl.caltenex.ebooki.splash.TermsActivity;

final class DownloadCallback implements WebServiceCallback {
  final ProductionBookShelfActivity activity;
  private final boolean saveFlag;
  private final String bookUrl;
  private final boolean quiet;

  DownloadCallback(ProductionBookShelfActivity activity, boolean saveFlag, String bookUrl, boolean quiet) {
    this.activity = activity;
    this.saveFlag = saveFlag;
    this.bookUrl = bookUrl;
    this.quiet = quiet;
  }

  @Override
  public void onResult(Object result, Object param) throws IOException {
    TermsActivity.markFirstRunDone();
    // The result must be a Vector. It is merged into freshly loaded entries and saved before any
    // UI step, so a reload afterwards sees the merged list.
    Vector information = (Vector) result;
    BookEntries entries = new BookEntries(activity);
    entries.load(ProductionBookShelfActivity.getClientLogin(activity));
    entries.mergeInfos(information);
    entries.save(ProductionBookShelfActivity.getClientLogin(activity));
    if (saveFlag) ProductionBookShelfActivity.setUdid(activity, bookUrl);

    if (!quiet) {
      ProductionBookShelfActivity.markSuccessfulDownload(activity);
      activity.handler.post(new ShowConfirmRunnable(this));
    } else {
      // In quiet mode the activity is called here directly instead of through its handler, and no
      // confirmation or success mark is recorded.
      activity.hideWaitDialog();
      ProductionBookShelfActivity.reloadActivity(activity);
    }
  }

  @Override
  public void onFailure(String msg, Object param, long result) {
    if (!quiet) {
      activity.handler.post(new ErrorMessageRunnable(this, msg));
    } else {
      activity.hideWaitDialog();
    }
  }

  @Override
  public void onComplete(Object result) {
    activity.handler.post(new HideProgressRunnable(this));
  }

  @Override
  public void onProgress(long current, long max) {
    activity.updateProgress(current, max);
  }
}
