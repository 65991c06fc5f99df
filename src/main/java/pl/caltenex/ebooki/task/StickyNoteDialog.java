/*
 * Modal editor for one sticky note's title. The constructor fills the text field from the note and
 * routes the close, save and delete buttons to onClick. Save writes the text back into the note,
 * opens it, notifies the change listener and asks the WebSocketSync object to sync notes; delete
 * does the same with recordOpen. Close and the back key notify the cancel listener only for a free
 * note, and each button dismisses the dialog.
 */
package pl.caltenex.ebooki.task;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;

import pl.caltenex.ebooki.StickyButton;
import pl.caltenex.ebooki.api.WebSocketSync;
import pl.caltenex.ebooki.splash.R;
import pl.caltenex.ebooki.task.view.AppUtils;

/**
 * Dialog for editing text of given StickyButton instance.
 * 
 */
public final class StickyNoteDialog extends Dialog implements android.view.View.OnClickListener {

    /**
     * The note being edited and its position, passed unchanged to both listeners.
     */
    StickyButton note;
    int noteIndex;
    /**
     * Sync target asked to sync notes after a save or delete.
     */
    WebSocketSync notes;

    /**
     * The editable title field, also read by NoteLayoutClickListener to show the keyboard and by
     * onTouchEvent to hide it.
     */
    EditText textField;

    public StickyNoteDialog(Context context, StickyButton note, int noteIndex, WebSocketSync notes) {
        super(context, R.style.CustomDialogTheme);

        this.note = note;
        this.noteIndex = noteIndex;
        this.notes = notes;

        setContentView(R.layout.sticky_layout);

        textField = (EditText)findViewById(R.id.editText);
        // Resource id 0 removes the field's background drawable.
        textField.setBackgroundResource(0);
        textField.setText(note.getTitle());

        AppUtils.setFontFromTag(textField);

        // close dialog when DONE is pressed
        textField.setImeActionLabel("OK", EditorInfo.IME_ACTION_DONE);
        textField.setOnEditorActionListener(new EditorActionListener(this));

        // show keyboard when above child is clicked
        findViewById(R.id.noteLayout).setOnClickListener(new NoteLayoutClickListener(this));

        findViewById(R.id.close).setOnClickListener(this);
        // A free note gets no delete button; for such a note, close and back report a cancellation
        // instead.
        if (note.isFree()) {
            findViewById(R.id.delete).setVisibility(View.GONE);
        } else {
            findViewById(R.id.delete).setOnClickListener(this);
        }

        findViewById(R.id.save).setOnClickListener(this);
        ((CheckBox)findViewById(R.id.checkbox)).setChecked(StickyButton.isSupported());

        AppUtils.sendScreenName("Sticky Note");
    }

    @Override
    public final void onClick(View src) {

        switch (src.getId()) {
            case R.id.close: {
                // Listener failures are only printed, so the dialog is still dismissed.
                try {
                    if (note.isFree()) {
                        cancelListener.onNoteCancelled(note, noteIndex);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismiss();
                break;
            }

            case R.id.save: {
                ((CheckBox)findViewById(R.id.checkbox)).isChecked();
                note.setTitle(textField.getText().toString());
                StickyButton.noop();
                try {
                    // All three steps share one try, so a failure in open skips the change
                    // callback and the sync, but the dialog still closes.
                    note.open(getContext());
                    changeListener.onNotesChanged(noteIndex);
                    notes.syncNotes();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismiss();
                break;
            }

            case R.id.delete: {
                try {
                    note.recordOpen(getContext());
                    changeListener.onNotesChanged(noteIndex);
                    notes.syncNotes();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismiss();
                break;
            }
        }
    }

    /**
     * Field initializers run before the constructor body, so both listeners exist before any
     * button can reach onClick.
     */
    NoteCancelListener cancelListener = new EmptyCancelListener(this);

    public final void setCancelListener(NoteCancelListener l) {
        cancelListener = l;
    }


    NotesChangedListener changeListener = new EmptyChangeListener(this);

    public final void setChangeListener(NotesChangedListener l) {
        changeListener = l;
    }

    @Override
    public final void onBackPressed() {
        // The superclass cancels the dialog if it is cancelable; the cancel callback follows.
        super.onBackPressed();
        try {
            if (note.isFree()) {
                cancelListener.onNoteCancelled(note, noteIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent e) {

        // Returns false so the event is not consumed; any touch release reaching the dialog hides
        // the keyboard for the text field.
        boolean res = false;

        if (e.getAction() == MotionEvent.ACTION_UP) {
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(textField.getWindowToken(), 0);
        }

        return res;
    }

}
