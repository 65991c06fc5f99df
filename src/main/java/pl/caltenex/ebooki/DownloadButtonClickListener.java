/*
 * Starts choosing where a book is downloaded when the download button is clicked.
 */
package pl.caltenex.ebooki;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import pl.caltenex.ebooki.splash.R;

final class DownloadButtonClickListener implements View.OnClickListener {
  private final ProductionBookShelfActivity activity;

  DownloadButtonClickListener(ProductionBookShelfActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    // Choose a directory using the system's file picker.
    if (Build.VERSION.SDK_INT >= 21) {
      // From API level 21 the system directory picker opens, and its answer returns to the
      // activity's result handling under request code 42.
      Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
      activity.startActivityForResult(intent, 42);
    } else {
      // Older versions inflate the download dialog, show it keyed by its layout id, and bind it to
      // the book the activity currently holds, which must already be set.
      View layout = activity.getLayoutInflater().inflate(R.layout.download_dialog, null);
      activity.showDialog(layout, R.layout.download_dialog);
      activity.bindDownloadDialog(layout, activity.downloadableBook);
    }
  }
}
