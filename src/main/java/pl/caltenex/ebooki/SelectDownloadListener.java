/*
 * When a publication has been resolved for a chosen entry, records the entry and the publication
 * on the activity and opens the download dialog. The fields are set before the dialog is shown, so
 * the download button's listener can read activity.downloadableBook later.
 */
package pl.caltenex.ebooki;

import android.view.View;

import pl.caltenex.ebooki.api.BookEntry;
import pl.caltenex.ebooki.api.DownloadableBook;
import pl.caltenex.ebooki.splash.R;

final class SelectDownloadListener extends BookShelfListener {
  private final ProductionBookShelfActivity activity;
  private final BookEntry entry;

  SelectDownloadListener(ProductionBookShelfActivity activity, BookEntry entry) {
    super(activity);
    this.activity = activity;
    this.entry = entry;
  }

  @Override
  public void handlePublication(DownloadableBook pub) {
    activity.bookEntry = entry;
    activity.downloadableBook = pub;
    View layout = activity.getLayoutInflater().inflate(R.layout.download_dialog, null);
    activity.showDialog(layout, R.layout.download_dialog);
    activity.bindDownloadDialog(layout, pub);
  }
}
