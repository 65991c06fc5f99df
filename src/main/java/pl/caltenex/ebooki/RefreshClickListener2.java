/*
 * Handles the refresh button by showing a Yes/No warning about data usage; both answers go to one
 * RefreshConfirmListener, which opens the credentials dialog on Yes.
 */
package pl.caltenex.ebooki;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import pl.caltenex.ebooki.task.view.AppUtils;

/**
 * Listener responsible for invoking the confirmation dialog,
 * which in turn will invoke the "get credentials" dialog eventually.
 */
final class RefreshClickListener2 implements View.OnClickListener {

  @Override
  public final void onClick(View v) {
    AppUtils.logDebug("Refresh pressed!!");
    // The same listener serves both buttons and tells them apart by its which argument.
    final DialogInterface.OnClickListener dialogClickListener =
            new RefreshConfirmListener(this);

    final AlertDialog.Builder builder =
            new AlertDialog.Builder(this.activity);

    builder.setTitle("Attention");
    builder.setMessage("Downloading publications or list of publications " +
            "usually requires lots of data transfer, please make sure you use " +
            "Wi-Fi connectivity for this. Are you sure you want to continue?")
            .setPositiveButton(
                    "Yes",
                    dialogClickListener
            )
            .setNegativeButton(
                    "No",
                    dialogClickListener
            )
            .show();
  }

  // Constructor
  RefreshClickListener2(BookShelfActivity bsActivity) {
    // The activity is the dialog's context and is read later by RefreshConfirmListener through its
    // owner field.
    this.activity = bsActivity;
  }

  // Members
  final BookShelfActivity activity;

}
