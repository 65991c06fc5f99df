/*
 * Posted when a book save fails: it hides the wait dialog, then removes the callback's entry from
 * the activity with status Error.
 */
package pl.caltenex.ebooki;

final class DeleteBookErrorRunnable implements Runnable {
  private final BookSaveCallback owner;

  DeleteBookErrorRunnable(BookSaveCallback owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    System.out.println("SHOULD DELETE BOOK HERE D");
    owner.activity.hideWaitDialog();
    owner.activity.removeBook(owner.entry, AvailabilityStatus.Error);
  }
}
