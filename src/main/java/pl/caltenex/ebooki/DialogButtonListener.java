/*
 * Click handler for one ConfirmDialogFragment button. It maps the stored button id to the matching
 * listener callback, then dismisses the dialog whether or not a listener is set.
 */
package pl.caltenex.ebooki;

import android.view.View;

final class DialogButtonListener implements View.OnClickListener {
    final ConfirmDialogFragment dialog;
    final int buttonId;

    DialogButtonListener(ConfirmDialogFragment dialog, int buttonId) {
        this.dialog = dialog;
        this.buttonId = buttonId;
    }

    @Override
    public final void onClick(View view) {
        if(this.dialog.listener != null) {
            // -1, -2 and -3 are the ids setupButton assigns to accept, cancel and neutral; any
            // other id calls nothing.
            switch(this.buttonId) {
            case -3:
                this.dialog.listener.onDialogNeutral(this.dialog);
                break;
            case -2:
                this.dialog.listener.onDialogCancel(this.dialog);
                break;
            case -1:
                this.dialog.listener.onDialogAccept(this.dialog);
            }
        }

        this.dialog.dismiss();
        this.dialog.getActivity().getFragmentManager().beginTransaction().remove(this.dialog);
    }
}
