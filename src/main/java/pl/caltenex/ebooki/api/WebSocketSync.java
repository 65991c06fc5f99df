/*
 * Keeps one socket connection to the notes service and sends local note changes over it. connect
 * starts the connection with a SocketHandshakeListener, which stores the socket and sends the
 * handshake. HandshakeSuccessListener then records socket_id and calls syncNotes, which sends the
 * notes changed since the last update. Replies and broadcasts reach the listener fields, which
 * report to notesListener or errorListener. disconnect clears the socket so the next syncNotes
 * reconnects, and the connecting flag stops overlapping connect attempts.
 */
package pl.caltenex.ebooki.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.caltenex.ebooki.ProductionBookShelfActivity;
import pl.caltenex.ebooki.SplashActivity;
import pl.caltenex.ebooki.notes.NoteCollection;

/**
 * Synchronizes notes with the server over a socket connection.
 */
public final class WebSocketSync implements com.b.a.a.a.c, com.b.a.a.a.d {
    /**
     * Application context stored by connect; syncNotes and the listeners read it, so connect must
     * run before syncNotes.
     */
    Context context;
    com.b.a.a.a.j socket;
    /**
     * Assigned by HandshakeSuccessListener and sent as socket_id in every notes message.
     */
    String socketId;
    /**
     * True from connect until the handshake succeeds or fails, or the connection attempt reports
     * an error.
     */
    boolean connecting = false;
    NotesSyncListener notesListener = new NoOpNotesListener(this);
    SyncErrorListener errorListener = new NoOpErrorListener(this);

    public WebSocketSync() {
    }

    public final void setNotesListener(NotesSyncListener notesListener) {
        this.notesListener = notesListener;
    }

    public final void setErrorListener(SyncErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public final void connect(Context context) {
        if (connecting) {
            Log.d("WebSocket", String.format("Can't connect: already connecting"));
            return;
        }
        connecting = true;

        this.context = context.getApplicationContext();
        final String url = SplashActivity.getNotesServiceUrl();

        // new Handler() binds to the calling thread, which therefore needs a Looper.
        com.b.a.a.a.j.a(url, new SocketHandshakeListener(this), new Handler());
    }

    public final void disconnect() {
        if (socket != null) {
            socket.a((com.b.a.a.a.c) null);
            socket.b();
        }
        // Clearing socket makes isConnected false, so the next syncNotes connects again.
        socket = null;
    }

    public final boolean isConnected() {
        return (socket != null) && socket.a();
    }

	/*
     * ============= Sync methods ================
	 */

    public final void syncNotes() {
        // While not connected this only starts a connection, and the notes go out once
        // HandshakeSuccessListener calls syncNotes again; if a connect is already underway,
        // connect just logs and nothing is sent.
        if (!isConnected()) {
            connect(context);
            return;
        }
        try {
            final String clientLogin = ProductionBookShelfActivity.getClientLogin(context);
            // Notes changed since this timestamp are loaded, and the same value is sent as
            // notes_timestamp.
            long notesTimestamp = NoteCollection.getLastUpdate(context, clientLogin);

            JSONArray notes;
            try {
                final NoteCollection noteCollection = NoteCollection.loadSince(context, LoginRequest.getUserId(context), clientLogin, SplashActivity.defaultColor, notesTimestamp);
                notes = noteCollection.toJson();
            } catch (Exception e) {
                // -- nothing parsed - no notes
                notes = new JSONArray();
            }

            JSONObject messageStructure = new JSONObject()
                    .put("socket_id", socketId)
                    .put("method", "synchronizeNotes")
                    .put("user_id", LoginRequest.getUserId(context))
                    .put("token", LoginRequest.getToken(context))
                    .put("params", new JSONObject()
                            .put("notes_timestamp", notesTimestamp)
                            .put("productcode", SplashActivity.defaultColor)
                            .put("notes", notes));

            JSONArray message = new JSONArray();
            message.put(messageStructure);

            socket.a("notes", message);
        } catch (JSONException exception) {
            exception.printStackTrace();
            // A JSON build failure is reported and the socket dropped, so the next call starts
            // from a fresh connection.
            errorListener.onSyncFailed();
            disconnect();
        }
    }

    @Override
    public final void a(String message) {
        Log.d("WebSocket", String.format("onError: %s", message));
    }

    @Override
    public final void a(Exception exception) {
        Log.d("WebSocket", String.format("onDisconnect: %s", exception.toString()));
        // Dropping the socket here lets a later syncNotes reconnect.
        disconnect();
    }

	/*
     * ========== Event listeners =====================
	 */

    protected com.b.a.a.a.e handshakeListener = new HandshakeSuccessListener(this);

    protected com.b.a.a.a.e handshakeErrorListener = new HandshakeErrorListener(this);

    protected com.b.a.a.a.e notesSuccessListener = new NotesSuccessListener(this);

    protected com.b.a.a.a.e notesErrorListener = new NotesErrorListener(this);

    // -------------------------------------------
    // new notes broadcast
    // -------------------------------------------
    protected com.b.a.a.a.e newNotesListener = new NewNotesListener(this);
}
