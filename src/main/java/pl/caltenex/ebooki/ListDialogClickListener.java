/*
 * Turns a click on a dialog row into the item's own id. It looks the item up by position in the
 * builder's adapter and passes the id to the builder's listener, if one is set.
 */
package pl.caltenex.ebooki;

import android.content.DialogInterface;

final class ListDialogClickListener implements DialogInterface.OnClickListener {

    final ListDialogBuilder dialog;

    ListDialogClickListener(ListDialogBuilder dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ListDialogItem item = (ListDialogItem) dialog.adapter.getItem(i);
        if(dialog.listener != null) {
            dialog.listener.onSelected(item.id);
        }
    }
}
