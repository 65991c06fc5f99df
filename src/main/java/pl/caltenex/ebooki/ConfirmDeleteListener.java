package pl.caltenex.ebooki;

import android.app.AlertDialog;
import android.content.DialogInterface;

import pl.caltenex.ebooki.task.view.AppUtils;

/**
 * Handles the delete confirmation dialog. A positive answer deletes the book's file and shows a
 * result dialog; a negative answer only dismisses.
 */
final class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final BookShelfActivity activity2;
    final LocalBookInfo bookEntry;

    ConfirmDeleteListener(BookShelfActivity activity, LocalBookInfo bookEntry) {
        this.activity2 = activity;
        this.bookEntry = bookEntry;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch(which) {
        // -2 and -1 are DialogInterface.BUTTON_NEGATIVE and BUTTON_POSITIVE; any other button is
        // ignored.
        case -2:
            dialog.dismiss();
            break;
        case -1:
            dialog.dismiss();
            boolean deleted = AppUtils.deletePublication(this.activity2, this.bookEntry.getPath());
            (new AlertDialog.Builder(this.activity2)).setTitle(deleted ? "Publication removed." : "Unable to delete publication!").setPositiveButton("OK", new DeleteResultListener(this)).show();
            break;
        default:
        }
    }
}
