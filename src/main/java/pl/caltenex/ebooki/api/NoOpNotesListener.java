/*
 * Default notesListener of WebSocketSync, kept until setNotesListener replaces it; sync results
 * are dropped without effect.
 */
package pl.caltenex.ebooki.api;

import java.util.Set;

final class NoOpNotesListener implements NotesSyncListener {
    final WebSocketSync sync;

    NoOpNotesListener(WebSocketSync webSocketSync) {
        this.sync = webSocketSync;
    }

    @Override
    public final void onNotesSynced(int loaded, int supression, Set<Integer> changes) { }
}
