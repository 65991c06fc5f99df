/*
 * SocketHandshakeListener pairs this with "handshakeError"; it clears the sync's connecting flag
 * so connect can run again, then disconnects.
 */
package pl.caltenex.ebooki.api;

import org.json.JSONArray;

final class HandshakeErrorListener implements com.b.a.a.a.e {
    final WebSocketSync sync;

    HandshakeErrorListener(WebSocketSync webSocketSync) {
        this.sync = webSocketSync;
    }

    @Override
    public final void a(JSONArray args) {
        sync.connecting = false;
        sync.disconnect();
    }
}
