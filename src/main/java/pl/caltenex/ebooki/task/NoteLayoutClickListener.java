/*
 * Shows the soft keyboard for the dialog's text field when the note layout around it is clicked,
 * using the input method service from the dialog's context.
 */
package pl.caltenex.ebooki.task;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class NoteLayoutClickListener implements android.view.View.OnClickListener { 


	private final StickyNoteDialog dialog; 
	
    NoteLayoutClickListener(StickyNoteDialog dialog)
    {
        this.dialog = dialog;
    }

	@Override
	public final void onClick(View view) {
		  InputMethodManager imm = (InputMethodManager)
	        		dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.showSoftInput(dialog.textField, 0);
	}

}
