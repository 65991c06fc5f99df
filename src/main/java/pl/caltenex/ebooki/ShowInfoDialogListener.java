/*
 * When the publication for an entry is resolved, inflates the info dialog, binds the entry and
 * publication into it, then shows it. Here binding comes before showing, while the download dialog
 * paths show first and bind afterwards.
 */
package pl.caltenex.ebooki;

import android.view.View;

import pl.caltenex.ebooki.api.BookEntry;
import pl.caltenex.ebooki.api.DownloadableBook;
import pl.caltenex.ebooki.splash.R;

final class ShowInfoDialogListener extends BookShelfListener {
  private final ProductionBookShelfActivity activity;
  private final BookEntry entry;

  ShowInfoDialogListener(ProductionBookShelfActivity activity, BookEntry entry) {
    super(activity);
    this.activity = activity;
    this.entry = entry;
  }

  @Override
  public void handlePublication(DownloadableBook pub) {
    View layout = activity.getLayoutInflater().inflate(R.layout.info_dialog, null);
    activity.bindInfoDialog(layout, entry, pub);
    activity.showDialog(layout, R.layout.info_dialog);
  }
}
