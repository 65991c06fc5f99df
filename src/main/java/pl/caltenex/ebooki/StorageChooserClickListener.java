/*
 * Starts a book download into a storage location chosen by the user.
 */
package pl.caltenex.ebooki;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.RadioButton;

import pl.caltenex.ebooki.api.DownloadableBook;

final class StorageChooserClickListener implements View.OnClickListener {
  private final ProductionBookShelfActivity activity;
  private final int sdkLevel;
  private final RadioButton externalButton;
  private final RadioButton cacheButton;
  private final DownloadableBook book;

  StorageChooserClickListener(ProductionBookShelfActivity activity, int sdkLevel, RadioButton externalButton, RadioButton cacheButton, DownloadableBook book) {
    this.activity = activity;
    this.sdkLevel = sdkLevel;
    this.externalButton = externalButton;
    this.cacheButton = cacheButton;
    this.book = book;
  }

  @Override
  public void onClick(View view) {
    // Choose a directory using the system's file picker.
    if (sdkLevel >= 21) {
      // From API level 21 the system directory picker opens with advanced storage shown, and its
      // answer returns under request code 42; the radio buttons are not read on this path.
      Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
      intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
      activity.startActivityForResult(intent, 42);
    } else {
      // Below level 21 the checked radio button picks the target: the external storage root, the
      // activity's SD card path, or, when neither is checked, the app's private files directory.
      // The download then starts at once with that path.
      String path;
      if (externalButton.isChecked()) path = Environment.getExternalStorageDirectory().getAbsolutePath();
      else if (cacheButton.isChecked()) path = ProductionBookShelfActivity.getSdCardPath();
      else path = activity.getFilesDir().getAbsolutePath();
      ProductionBookShelfActivity.downloadBook(activity, book, path);
    }
  }
}
