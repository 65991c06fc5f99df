package pl.caltenex.ebooki;

import pl.caltenex.ebooki.api.BookEntry;

/**
 * Runs the outcome of the server check on the UI thread: hides the wait dialog, then opens the book
 * (no status) or removes it with the given status.
 */
final class BookSaveResultRunnable implements Runnable {
  private final BookSaveCallback owner;
  private final BookEntry entry;
  private final AvailabilityStatus status;

  BookSaveResultRunnable(BookSaveCallback owner, BookEntry entry, AvailabilityStatus status) {
    this.owner = owner;
    this.entry = entry;
    this.status = status;
  }

  @Override
  public void run() {
    owner.activity.hideWaitDialog();
    if (status == null) {
      owner.activity.openBook(entry);
    } else {
      owner.activity.removeBook(entry, status);
    }
  }
}
