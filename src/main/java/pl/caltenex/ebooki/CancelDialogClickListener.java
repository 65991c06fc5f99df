/*
 * Click listener that hides the activity's currently shown dialog, whichever view was clicked.
 */
package pl.caltenex.ebooki;

import android.view.View;

final class CancelDialogClickListener implements View.OnClickListener {
  private final ProductionBookShelfActivity activity;

  CancelDialogClickListener(ProductionBookShelfActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    activity.hideDialog();
  }
}
