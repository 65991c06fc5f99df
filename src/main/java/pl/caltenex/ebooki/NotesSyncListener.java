/*
 * When notes sync completes, logs a localized summary of the new and updated counts. It then
 * passes the changed notes to the book view and has the activity reload its notes.
 */
package pl.caltenex.ebooki;

import java.util.Set;

import pl.caltenex.ebooki.splash.R;
import pl.caltenex.ebooki.task.view.AppUtils;

final class NotesSyncListener implements pl.caltenex.ebooki.api.NotesSyncListener {

	final MBookActivity activity;

	NotesSyncListener(MBookActivity activity){
		this.activity = activity;
	}

	@Override
	public final void onNotesSynced(int newNotes, int updatedNotes, Set notes) {
		// The summary string takes the new count first and the updated count second as its format
		// arguments.
		String message = String.format(activity.getResources().getString(R.string.notes_synchronization_success), newNotes, updatedNotes);
        AppUtils.logDebug(message);
        BookView bv = (BookView) activity.findViewById(R.id.bookView);
        bv.onNotesChanged(notes);
		activity.loadNotes();
	}
}
