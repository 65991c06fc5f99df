/*
 * On accept, adds the currently modified book back to the grid adapter, reloads the books, and
 * reopens the visible folder when the returned shelf still has items, otherwise hides the folder.
 * The list adapter is not touched on this path.
 */
package pl.caltenex.ebooki;

import pl.caltenex.ebooki.bookshelf.Bookshelf;

final class ShowChaptersListener implements DialogResultListener {
  private final ProductionBookShelfActivity activity;

  ShowChaptersListener(ProductionBookShelfActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onDialogAccept(ConfirmDialogFragment dialog) {
    String bookId = activity.getCurrentlyModifiedBookCode();
    Bookshelf shelf = activity.bookGridAdapter.addBook(bookId);
    activity.loadBooks();
    if (shelf != null && shelf.getItems().size() > 0) {
      activity.openFolder(activity.visibleFolderId);
    } else {
      activity.hideFolder();
    }
  }

  @Override
  public void onDialogCancel(ConfirmDialogFragment dialog) {}

  @Override
  public void onDialogNeutral(ConfirmDialogFragment dialog) {}
}
