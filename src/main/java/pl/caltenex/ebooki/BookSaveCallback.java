/*
 * Handles the web service reply for one book entry and hands each outcome to the activity through
 * its handler as a runnable. A String result posts a save result for the original entry with
 * status AvailableFrom. Any other result is taken as a DownloadableBook whose end date is written
 * into the stored entry list before the code chooses between showing the book and marking it
 * Expired. Failure and completion post the Error and Cancelled removal runnables, while progress
 * goes straight to the activity.
 */
package pl.caltenex.ebooki;

import java.io.IOException;

import pl.caltenex.ebooki.api.BookEntries;
import pl.caltenex.ebooki.api.BookEntry;
import pl.caltenex.ebooki.api.DownloadableBook;
import pl.caltenex.ebooki.api.WebServiceCallback;

final class BookSaveCallback implements WebServiceCallback {
  final ProductionBookShelfActivity activity;
  final BookEntry entry;

  BookSaveCallback(ProductionBookShelfActivity activity, BookEntry entry) {
    this.activity = activity;
    this.entry = entry;
  }

  @Override
  public void onResult(Object result, Object errorCode) throws IOException {
    if (result instanceof String) {
      System.out.println("SHOULD DELETE BOOK HERE B");
      activity.handler.post(new BookSaveResultRunnable(this, entry, AvailabilityStatus.AvailableFrom));
    } else {
      DownloadableBook pub = (DownloadableBook)result;
      // The entries are loaded fresh for the current client login and saved back under the same
      // login below, so the new end date lands in the stored list and not just in memory.
      BookEntries mine = new BookEntries(activity);
      mine.load(ProductionBookShelfActivity.getClientLogin(activity));
      // findEntryByCode is used without a null check, so the publication's product code must match
      // a loaded entry.
      BookEntry e = mine.findEntryByCode(pub.getProductCode());
      e.setDateTo(pub.getDateTo().getTime());
      System.out.println("SAVE BOOK " + pub.getProductCode() + "  date " + pub.getDateTo().getTime());
      mine.save(ProductionBookShelfActivity.getClientLogin(activity));
      // Expiry is judged only after the new end date is set, so the date just received decides
      // between showing the book and the Expired status.
      if (!e.isExpired()) {
        System.out.println("SHOW BOOK A");
        activity.handler.post(new BookSaveResultRunnable(this, e, null));
      } else {
        System.out.println("SHOULD DELETE BOOK HERE C");
        activity.handler.post(new BookSaveResultRunnable(this, e, AvailabilityStatus.Expired));
      }
    }
  }

  @Override
  public void onFailure(String error, Object errorCode, long count) {
    activity.handler.post(new DeleteBookErrorRunnable(this));
  }

  @Override
  public void onComplete(Object result) {
    // Completion leads to removal of the entry with status Cancelled, unless the activity is
    // finishing by the time the runnable runs.
    activity.handler.post(new DeleteBookCancelRunnable(this));
  }

  @Override
  public void onProgress(long l, long l1) {
    activity.updateProgress(l, l1);
  }
}
