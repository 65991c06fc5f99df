/*
 * Hides the wait dialog, then removes the given book entry from the activity with status Error; it
 * holds the entry directly instead of reaching it through a callback.
 */
package pl.caltenex.ebooki;

import pl.caltenex.ebooki.api.BookEntry;

final class DeleteBookFailRunnable implements Runnable {
  private final ProductionBookShelfActivity activity;
  private final BookEntry e;

  DeleteBookFailRunnable(ProductionBookShelfActivity activity, BookEntry e) {
    this.activity = activity;
    this.e = e;
  }

  @Override
  public void run() {
    System.out.println("SHOULD DELETE BOOK HERE F");
    activity.hideWaitDialog();
    activity.removeBook(e, AvailabilityStatus.Error);
  }
}
