/*
 * Opens the activity's image viewer on the given list at the clicked dialog position.
 */
package pl.caltenex.ebooki;

import android.content.DialogInterface;

import java.util.List;

final class ListDialogClickListener2 implements DialogInterface.OnClickListener {
    final MBookActivity activity;
    final List items;

    ListDialogClickListener2(MBookActivity activity, List images) {
        this.activity = activity;
        this.items = images;
    }

    public final void onClick(DialogInterface dialog, int clickIndex) {
        // clickIndex is used directly as a position in items, so the dialog's order must match the
        // list.
        this.activity.openImageViewer(this.items, clickIndex);
    }
}
