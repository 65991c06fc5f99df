/*
 * Unless the activity is finishing, smoothly scrolls both the grid and the list to the currently
 * modified book, using each adapter's own index for that code.
 */
package pl.caltenex.ebooki;

final class ScrollToPositionRunnable implements Runnable {
  private final ProductionBookShelfActivity activity;

  ScrollToPositionRunnable(ProductionBookShelfActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    if (!activity.isFinishing()) {
      String bookId = activity.getCurrentlyModifiedBookCode();
      activity.bookGrid.smoothScrollToPosition(activity.bookGridAdapter.indexOfBook(bookId));
      activity.bookList.smoothScrollToPosition(activity.bookListAdapter.indexOfBook(bookId));
    }
  }
}
