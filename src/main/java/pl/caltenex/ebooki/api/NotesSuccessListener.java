/*
 * SocketHandshakeListener pairs this with "notesSuccess". It parses the event the same way
 * NewNotesListener does: the first array element becomes a NoteCollection for the current user and
 * client login. That collection's active count, deleted count and page ids go to notesListener.
 * Any exception is printed and ends in errorListener.onSyncFailed.
 */
package pl.caltenex.ebooki.api;

import android.util.Log;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.caltenex.ebooki.ProductionBookShelfActivity;
import pl.caltenex.ebooki.SplashActivity;
import pl.caltenex.ebooki.notes.NoteCollection;

// -------------------------------------------
// notes related broadcasts
// -------------------------------------------
final class NotesSuccessListener implements com.b.a.a.a.e {
    final WebSocketSync sync;

    NotesSuccessListener(WebSocketSync webSocketSync) {
        this.sync = webSocketSync;
    }

    @Override
    public final void a(JSONArray args) {
        JSONObject response = null;
        Log.d("WebSocket", String.format("onNotesSuccess: %s", args.toString()));
        try {
            response = args.getJSONObject(0);
            NoteCollection noteCollection = new NoteCollection(sync.context, LoginRequest.getUserId(sync.context), ProductionBookShelfActivity.getClientLogin(sync.context), SplashActivity.defaultColor, response);
            int loaded = noteCollection.getActiveCount();
            int oupput = noteCollection.getDeletedCount();
            Set<Integer> changesList = noteCollection.getPageIds();

            // The counts go in the order active, then deleted, matching the load and
            // deletedNotesCount arguments of NotesSyncListener.onNotesSynced.
            sync.notesListener.onNotesSynced(loaded, oupput, changesList);
        } catch (Exception ex) {
            ex.printStackTrace();
            sync.errorListener.onSyncFailed();
        }
    }
}
