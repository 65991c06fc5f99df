/*
 * SocketHandshakeListener pairs this with "notesError"; it logs the event and reports it to the
 * sync's errorListener without disconnecting the socket.
 */
package pl.caltenex.ebooki.api;

import android.util.Log;

import org.json.JSONArray;

final class NotesErrorListener implements com.b.a.a.a.e {
    final WebSocketSync sync;

    NotesErrorListener(WebSocketSync webSocketSync) {
        this.sync = webSocketSync;
    }

    @Override
    public final void a(JSONArray args) {
        Log.d("WebSocket", "onNotesError");
        sync.errorListener.onSyncFailed();
    }
}
