/*
 * Deletes the local copy of the currently modified book once the user accepts the confirmation,
 * then reports the outcome in a result dialog. The entry list is loaded for the client login, the
 * entry is found by code, its local files are deleted, and the entry is replaced before the list
 * is saved. A load failure stops early with the error result.
 */
package pl.caltenex.ebooki;

import android.app.Activity;

import pl.caltenex.ebooki.api.BookEntries;
import pl.caltenex.ebooki.api.BookEntry;
import pl.caltenex.ebooki.splash.R;

final class DeleteBookConfirmListener implements DialogResultListener {
  private final ProductionBookShelfActivity activity;

  DeleteBookConfirmListener(ProductionBookShelfActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onDialogAccept(ConfirmDialogFragment dialog) {
    BookEntries bookEntries = new BookEntries(activity);
    try {
      bookEntries.load(ProductionBookShelfActivity.getClientLogin(activity));
    } catch (Exception e) {
      e.printStackTrace();
      showResult(false);
      return;
    }
    // There is no null check on the lookup, so the currently modified book code must belong to one
    // of the loaded entries.
    BookEntry entry = bookEntries.findEntryByCode(activity.getCurrentlyModifiedBookCode());
    boolean success = entry.deleteLocalBook(activity);
    // The entry list is saved only after a successful local delete. A failing save is logged and
    // reported with the error dialog.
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
   * Success gives an empty title with the removal confirmation message. Failure gives the error
   * title with the removal error message. Both use the ConfirmBookDeleteResultDialog type and an
   * OK button.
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
  public void onDialogNeutral(ConfirmDialogFragment dialog) {}
}
