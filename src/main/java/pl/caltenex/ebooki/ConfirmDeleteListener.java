/*
 * Handles the delete confirmation for one local book. The negative button only dismisses, and
 * other buttons are ignored. The positive button deletes the publication by its path and shows the
 * outcome in a new dialog, whose OK button restarts the shelf activity via DeleteResultListener.
 */
package pl.caltenex.ebooki;

import android.app.AlertDialog;
import android.content.DialogInterface;

import pl.caltenex.ebooki.task.view.AppUtils;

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
        // Any other button is ignored.
        case DialogInterface.BUTTON_NEGATIVE:
            dialog.dismiss();
            break;
        case DialogInterface.BUTTON_POSITIVE:
            dialog.dismiss();
            // deletePublication reports whether removal succeeded, and that flag picks the result
            // dialog's title.
            boolean deleted = AppUtils.deletePublication(this.activity2, this.bookEntry.getPath());
            (new AlertDialog.Builder(this.activity2)).setTitle(deleted ? "Publication removed." : "Unable to delete publication!").setPositiveButton("OK", new DeleteResultListener(this)).show();
            break;
        default:
        }
    }
}
