/*
 * Click listener that prints a trace line and then hides the activity's current dialog, whatever
 * view was clicked.
 */
package pl.caltenex.ebooki;

import android.view.View;

final class CloseDialogClickListener implements View.OnClickListener {
  private final ProductionBookShelfActivity activity;

  CloseDialogClickListener(ProductionBookShelfActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    System.out.println("closeDialog");
    activity.hideDialog();
  }
}
