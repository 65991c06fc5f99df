/*
 * Handles the delete-book dialog. Accepting removes the local copy of the currently modified book
 * and shows a result dialog, cancel does nothing, and the neutral button puts the book back into
 * the shelf views. The accept path loads the entry list for the client login, deletes the entry's
 * local book, replaces the entry and saves. The result dialog reports success only if each of
 * those steps worked.
 */
package pl.caltenex.ebooki;

import android.app.Activity;

import pl.caltenex.ebooki.api.BookEntries;
import pl.caltenex.ebooki.api.BookEntry;
import pl.caltenex.ebooki.bookshelf.Bookshelf;
import pl.caltenex.ebooki.splash.R;

final class DeleteBookDialogListener implements DialogResultListener {
  private final ProductionBookShelfActivity activity;

  DeleteBookDialogListener(ProductionBookShelfActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onDialogAccept(ConfirmDialogFragment dialog) {
    BookEntries bookEntries = new BookEntries(activity);
    try {
      bookEntries.load(ProductionBookShelfActivity.getClientLogin(activity));
    } catch (Exception e) {
      e.printStackTrace();
      // If the entries cannot be loaded, nothing is deleted and the error result dialog is shown.
      showResult(false);
      return;
    }
    // There is no null check on the lookup, so the currently modified book code must match a
    // loaded entry.
    BookEntry entry = bookEntries.findEntryByCode(activity.getCurrentlyModifiedBookCode());
    boolean success = entry.deleteLocalBook(activity);
    // The entries are saved only after a successful local delete. A failed save is logged,
    // and the error dialog shows.
    if (success) {
      bookEntries.replaceEntry(entry);
      try {
        bookEntries.save(ProductionBookShelfActivity.getClientLogin(activity));
      } catch (Exception e) {
        e.printStackTrace();
        success = false;
      }
    }
    showResult(success);
  }

  /**
   * Success shows an empty title and the removal confirmation. Failure shows the error title and
   * the removal error message, both with an OK button.
   */
  private void showResult(boolean success) {
    ConfirmDialogFragment.newInstance()
      .setType(DialogType.ConfirmBookDeleteResultDialog)
      .setTitle(success ? "" : activity.getString(R.string.error_title))
      .setMessage(success ? activity.getString(R.string.book_removed_confirmation) : activity.getString(R.string.book_removing_error))
      .setAcceptText(activity.getString(R.string.ok))
      .show(activity);
  }

  @Override
  public void onDialogCancel(ConfirmDialogFragment dialog) {}

  @Override
  public void onDialogNeutral(ConfirmDialogFragment dialog) {
    // The book code is added back to both the grid and the list adapters before the books are
    // reloaded, so both views include it again.
    String bookId = activity.getCurrentlyModifiedBookCode();
    Bookshelf shelf = activity.bookGridAdapter.addBook(bookId);
    activity.bookListAdapter.addBook(bookId);
    activity.loadBooks();
    // The previously visible folder is reopened only when the grid returned a shelf that still
    // holds items; for example, a null shelf or one with zero items hides the folder view.
    if (shelf != null && shelf.getItems().size() > 0) {
      activity.openFolder(activity.visibleFolderId);
    } else {
      activity.hideFolder();
    }
  }
}
