/*
 * Dialog click handler that writes the picked entry of its choices array into the owner's label
 * and then closes the dialog.
 */
package pl.caltenex.ebooki.task.view;

import android.content.DialogInterface;

final class ChoiceListener implements DialogInterface.OnClickListener {

    final String[] choices;
    final DropDownView owner;
    ChoiceListener(final DropDownView owner, final String[] choices) {
        this.owner = owner;
        this.choices = choices;
    }
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // The index refers to the same array the dialog adapter was built from, so it names the
        // row the user tapped.
        this.owner.label.setText(this.choices[which]);
        dialog.dismiss();
    }
}
