/*
 * SocketHandshakeListener pairs this with "handshakeSuccess". It clears the connecting flag,
 * stores socket_id from the first array element on the sync, then calls syncNotes, which puts that
 * id in its message.
 */
package pl.caltenex.ebooki.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class HandshakeSuccessListener implements com.b.a.a.a.e {
    final WebSocketSync sync;

    HandshakeSuccessListener(WebSocketSync webSocketSync) {
        this.sync = webSocketSync;
    }

    @Override
    public final void a(JSONArray args) {
        try {
            sync.connecting = false;
            JSONObject object = args.getJSONObject(0);
            sync.socketId = object.getString("socket_id");
            sync.syncNotes();
        } catch (JSONException e) {
            // A missing first element or socket_id disconnects instead of syncing.
            e.printStackTrace();
            sync.disconnect();
        }
    }
}
