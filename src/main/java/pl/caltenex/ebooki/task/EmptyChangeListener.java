/*
 * Default change listener that only prints a message, used by the dialog until setChangeListener
 * supplies one.
 */
package pl.caltenex.ebooki.task;

final class EmptyChangeListener implements NotesChangedListener {

    final StickyNoteDialog dialog;

    EmptyChangeListener(StickyNoteDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onNotesChanged(int idx) {
        System.out.println("onNotesChanged empty listener");
    }
}
