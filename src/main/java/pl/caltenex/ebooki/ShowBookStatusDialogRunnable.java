/*
 * Shows an error dialog describing a book's availability status, unless the activity is finishing.
 * Four statuses map to a title and message string pair. Any other status leaves both null, so no
 * dialog is built. Accepting the dialog reloads the activity through BookStatusDialogListener.
 */
package pl.caltenex.ebooki;

import pl.caltenex.ebooki.splash.R;

final class ShowBookStatusDialogRunnable implements Runnable {
  final ProductionBookShelfActivity activity;
  private final AvailabilityStatus status;

  ShowBookStatusDialogRunnable(ProductionBookShelfActivity activity, AvailabilityStatus status) {
    this.activity = activity;
    this.status = status;
  }

  @Override
  public void run() {
    if (!activity.isFinishing()) {
      String title = null;
      String message = null;
      // For example, Expired picks the book-expired title and message, while statuses such as
      // Error or Cancelled match no case and nothing is shown.
      switch (status) {
        case UsedInTheFuture:
          title = activity.getString(R.string.book_used_in_the_future_title);
          message = activity.getString(R.string.book_used_in_the_future_message);
          break;
        case Expired:
          title = activity.getString(R.string.book_expired_title);
          message = activity.getString(R.string.book_expired_message);
          break;
        case ChecksumError:
          title = activity.getString(R.string.checksum_error_title);
          message = activity.getString(R.string.checksum_error_message);
          break;
        case ManifestError:
          title = activity.getString(R.string.manifest_error_title);
          message = activity.getString(R.string.manifest_error_message);
          break;
      }
      if (title != null && message != null) new ErrorDialogHelper(activity, title, message, activity.getString(R.string.ok),
        new BookStatusDialogListener(this));
    }
  }
}
