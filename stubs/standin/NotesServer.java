/*
 * Stand-in for the notes service (setting notesserviceurl): a websocket server (Java-WebSocket)
 * where each text frame is one event {"name": ..., "args": [...]}, both ways.
 * handshake [{user_id}] -> handshakeSuccess [{socket_id}] (or handshakeError);
 * notes [{socket_id, method:"synchronizeNotes", user_id, token, params:{notes_timestamp, productcode,
 * notes}}] -> notesSuccess [{notes (newer than notes_timestamp), notes_timestamp}] to the sender and
 * newNotes [{notes (the changed ones)}] to the user's other sockets on the same product; a bad
 * request -> notesError [{message}]. Shapes as api/WebSocketSync and its listeners send and read them.
 */
package standin;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class NotesServer extends WebSocketServer {

	/** What the server knows about one socket after its handshake. */
	private static final class Session {
		final String socketId;
		final StandInData.User user;
		volatile String productCode;

		Session(String socketId, StandInData.User user) {
			this.socketId = socketId;
			this.user = user;
		}
	}

	private final StandInData data;
	private final CountDownLatch started = new CountDownLatch(1);
	private int nextSocket = 1;

	NotesServer(StandInData data, int port) {
		super(new InetSocketAddress("127.0.0.1", port));
		this.data = data;
		setReuseAddr(true);
		setDaemon(true);
	}

	void awaitStart() throws InterruptedException {
		if (!started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("Notes server did not start");
	}

	@Override
	public void onStart() {
		started.countDown();
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		System.err.println("standin notes: " + ex);
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
		String name = null;
		try {
			JSONObject event = new JSONObject(message);
			name = event.getString("name");
			JSONArray args = event.optJSONArray("args");
			JSONObject arg = args != null ? args.optJSONObject(0) : null;
			if ("handshake".equals(name)) {
				StandInData.User user = arg == null ? null : data.userById(arg.optString("user_id", null));
				if (user == null) {
					emit(conn, "handshakeError", new JSONObject().put("message", "Nieznany użytkownik."));
					return;
				}
				Session s;
				synchronized (this) {
					s = new Session("s" + nextSocket++, user);
				}
				conn.setAttachment(s);
				emit(conn, "handshakeSuccess", new JSONObject().put("socket_id", s.socketId));
			} else if ("notes".equals(name)) {
				syncNotes(conn, arg);
			}
		} catch (JSONException e) {
			if (name == null || "notes".equals(name)) emitError(conn, "Niepoprawne zapytanie: " + e.getMessage());
		}
	}

	private void syncNotes(WebSocket conn, JSONObject arg) throws JSONException {
		Session s = conn.getAttachment();
		if (s == null) {
			emitError(conn, "Brak powitania (handshake).");
			return;
		}
		if (arg == null || !"synchronizeNotes".equals(arg.optString("method"))) {
			emitError(conn, "Nieznana metoda.");
			return;
		}
		if (!s.socketId.equals(arg.optString("socket_id")) || !s.user.userId.equals(arg.optString("user_id"))
				|| data.checkToken(s.user.userId, arg.optString("token", null)) == null) {
			emitError(conn, "Sesja wygasła. Zaloguj się ponownie.");
			return;
		}
		JSONObject params = arg.getJSONObject("params");
		String productCode = params.getString("productcode");
		JSONArray notes = params.optJSONArray("notes");
		Object[] merged = data.syncNotes(s.user, productCode, params.optLong("notes_timestamp", 0),
				notes != null ? notes : new JSONArray());
		s.productCode = productCode;
		emit(conn, "notesSuccess", new JSONObject().put("notes", merged[1]).put("notes_timestamp", merged[2]));
		JSONArray changed = (JSONArray) merged[0];
		if (changed.length() == 0) return;
		for (WebSocket other : getConnections()) {
			Session o = other.getAttachment();
			if (other != conn && o != null && o.user == s.user && productCode.equals(o.productCode) && other.isOpen()) {
				emit(other, "newNotes", new JSONObject().put("notes", changed));
			}
		}
	}

	private void emitError(WebSocket conn, String message) {
		try {
			emit(conn, "notesError", new JSONObject().put("message", message));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void emit(WebSocket conn, String name, JSONObject arg) throws JSONException {
		conn.send(new JSONObject().put("name", name).put("args", new JSONArray().put(arg)).toString());
	}
}
