/*
 * Completion handler for the connection that WebSocketSync.connect starts. On error it only clears
 * the connecting flag. Otherwise it stores the socket on the sync and hands it the sync and the
 * five listener fields with their event names. It then sends a "handshake" message carrying the
 * user id.
 */
package pl.caltenex.ebooki.api;

import org.json.JSONArray;
import org.json.JSONObject;

final class SocketHandshakeListener implements com.b.a.a.a.b_2 {
    final WebSocketSync sync;

    public SocketHandshakeListener(WebSocketSync webSocketSync) {
        this.sync = webSocketSync;
    }

    @Override
    public final void a(Exception error, com.b.a.a.a.j webSocket) {

        if (error != null) {
            sync.connecting = false;
            return;
        }

        sync.socket = webSocket;
        sync.socket.a((com.b.a.a.a.c) sync);
        sync.socket.a((com.b.a.a.a.d) sync);

        sync.socket.a("handshakeSuccess", sync.handshakeListener);
        sync.socket.a("handshakeError", sync.handshakeErrorListener);
        sync.socket.a("notesSuccess", sync.notesSuccessListener);
        sync.socket.a("notesError", sync.notesErrorListener);
        sync.socket.a("newNotes", sync.newNotesListener);

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", LoginRequest.getUserId(sync.context));

            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonObject);

            // connecting stays true after this send; only the handshake listeners or the catch
            // below clear it.
            sync.socket.a("handshake", jsonArray);
        } catch (Exception ex) {
            sync.connecting = false;
            ex.printStackTrace();
        }
    }
}
