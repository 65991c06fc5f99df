/*
 * Runs on the activity's handler after a book save completes. It hides the wait dialog and, unless
 * the activity is finishing, removes the callback's entry with status Cancelled.
 */
package pl.caltenex.ebooki;

final class DeleteBookCancelRunnable implements Runnable {
  private final BookSaveCallback owner;

  DeleteBookCancelRunnable(BookSaveCallback owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    System.out.println("SHOULD DELETE BOOK HERE E");
    owner.activity.hideWaitDialog();
    // When the activity is finishing, only a log line is printed and the entry is left in place.
    if (!owner.activity.isFinishing()) {
      System.out.println("SHOULD DELETE BOOK HERE E, is !finishing so delete");
      owner.activity.removeBook(owner.entry, AvailabilityStatus.Cancelled);
    } else {
      System.out.println("SHOULD DELETE BOOK HERE E, is finishing so skipping delete");
    }
  }
}
