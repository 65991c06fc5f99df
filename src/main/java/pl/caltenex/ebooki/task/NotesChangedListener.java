/*
 * Callback the note dialog runs after its save or delete button updates the note at an index.
 */
package pl.caltenex.ebooki.task;

public interface NotesChangedListener {
    
    public void onNotesChanged(int idx);

}
