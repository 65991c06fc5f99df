/*
 * SocketHandshakeListener pairs this with "newNotes". It turns the first element of the event's
 * array into a NoteCollection for the current user and client login. It then reports that
 * collection's active count, deleted count and page ids to the sync's notesListener. Any
 * exception, including one thrown by that listener, is printed and reported to
 * errorListener.onSyncFailed instead.
 */
package pl.caltenex.ebooki.api;

import android.util.Log;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.caltenex.ebooki.ProductionBookShelfActivity;
import pl.caltenex.ebooki.SplashActivity;
import pl.caltenex.ebooki.notes.NoteCollection;

final class NewNotesListener implements com.b.a.a.a.e {
    final WebSocketSync sync;

    NewNotesListener(WebSocketSync webSocketSync) {
        this.sync = webSocketSync;
    }

    // -------------------------------------------
    // new notes broadcast
    // -------------------------------------------
    @Override
    public final void a(JSONArray args) {
        JSONObject response = null;
        Log.d("WebSocket", String.format("onNewNotes: %s", args.toString()));
        try {
            response = args.getJSONObject(0);
            NoteCollection noteCollection = new NoteCollection(sync.context, LoginRequest.getUserId(sync.context), ProductionBookShelfActivity.getClientLogin(sync.context), SplashActivity.defaultColor, response);
            int loaded = noteCollection.getActiveCount();
            int oupput = noteCollection.getDeletedCount();
            Set<Integer> changesList = noteCollection.getPageIds();

            // Until setNotesListener is called this is a NoOpNotesListener, so the result is
            // dropped.
            sync.notesListener.onNotesSynced(loaded, oupput, changesList);
        } catch (Exception ex) {
            ex.printStackTrace();
            sync.errorListener.onSyncFailed();
        }
    }
}
