/*
 * Click listener that hides whatever dialog the activity is showing, regardless of the clicked
 * view.
 */
package pl.caltenex.ebooki;

import android.view.View;

final class DismissDialogClickListener implements View.OnClickListener {
  private final ProductionBookShelfActivity activity;

  DismissDialogClickListener(ProductionBookShelfActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    activity.hideDialog();
  }
}
