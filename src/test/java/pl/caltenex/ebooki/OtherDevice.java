/*
 * Acts as the same user's second device for note syncing. The constructor first logs in with a
 * JSON-RPC 2.0 call over HTTP to get a user id and token. It then opens a WebSocket to the notes
 * service and completes a handshake that yields the socket id. Every later request carries that
 * socket id, user id and token. onMessage queues incoming events on the client's thread, and
 * next() takes them on the test thread, skipping events whose name does not match.
 */
package pl.caltenex.ebooki;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONObject;

import standin.StandIn;

/**
 * Test support: the same user's second device, speaking the notes protocol (docs: protocol.md)
 * with the notes stand-in after logging in with the auth stand-in.
 */
final class OtherDevice extends WebSocketClient {
	/**
	 * Written by the WebSocket thread and drained by next(); the blocking queue hands events
	 * between the two threads without extra locking.
	 */
	private final BlockingQueue<JSONObject> events = new LinkedBlockingQueue<>();
	private final String userId;
	private final String token;
	private String socketId;

	OtherDevice(String login, String password) throws Exception {
		// Only an http scheme is rewritten to ws; any other scheme in the configured URL is left
		// as it is.
		super(new URI(StandIn.url("notesserviceurl").replace("http://", "ws://")));
		HttpURLConnection http = (HttpURLConnection) new URL(StandIn.url("authserviceurl")).openConnection();
		http.setDoOutput(true);
		http.setRequestProperty("Content-type", "application/json");
		try (OutputStream out = http.getOutputStream()) {
			// The login request sends a fixed udid, so the service sees a device other than the
			// app's.
			out.write(new JSONObject().put("jsonrpc", "2.0").put("method", "login").put("id", 1)
					.put("params", new JSONObject().put("login", login).put("password", password).put("udid", "other-device"))
					.toString().getBytes(StandardCharsets.UTF_8));
		}
		JSONObject result;
		try (InputStream in = http.getInputStream()) {
			// getJSONObject("result") throws if the reply has no result member, for example an
			// error reply, which fails the test.
			result = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("result");
		}
		userId = result.getString("user_id");
		token = result.getString("token");
		// A daemon thread means a client that is never closed does not keep the JVM running after
		// the tests.
		setDaemon(true);
		// Waits up to ten seconds for the socket to open before the handshake is sent.
		connectBlocking(10, TimeUnit.SECONDS);
		emit("handshake", new JSONObject().put("user_id", userId));
		// The socket id arrives in the first argument of the handshakeSuccess event and is needed
		// by every notes request.
		socketId = next("handshakeSuccess").getJSONArray("args").getJSONObject(0).getString("socket_id");
	}

	/** Sends these notes (all of this user's since the stamp come back) and returns the reply's notes. */
	JSONArray sync(long since, JSONArray notes) throws Exception {
		// The service answers with this user's notes changed since the given timestamp, for the
		// fixed product code.
		emit("notes", new JSONObject().put("socket_id", socketId).put("method", "synchronizeNotes").put("user_id", userId)
				.put("token", token).put("params", new JSONObject().put("notes_timestamp", since)
						.put("productcode", "MB0001").put("notes", notes)));
		return next("notesSuccess").getJSONArray("args").getJSONObject(0).getJSONArray("notes");
	}

	/** The notes of the next newNotes broadcast that reaches this device. */
	JSONArray broadcast() throws Exception {
		return next("newNotes").getJSONArray("args").getJSONObject(0).getJSONArray("notes");
	}

	private void emit(String name, JSONObject arg) throws Exception {
		// Each event is a JSON object with a name and a one-element args array, the same shape
		// next() and the reply readers expect back.
		send(new JSONObject().put("name", name).put("args", new JSONArray().put(arg)).toString());
	}

	/**
	 * Events with other names are dropped while waiting, so a newNotes broadcast that arrives
	 * during sync() is gone for a later broadcast(). Each poll waits up to ten seconds, and the
	 * wait starts again after every unrelated event.
	 */
	private JSONObject next(String name) throws Exception {
		while (true) {
			JSONObject event = events.poll(10, TimeUnit.SECONDS);
			if (event == null) throw new AssertionError("no " + name + " from the notes service");
			if (name.equals(event.getString("name"))) return event;
		}
	}

	@Override
	public void onOpen(ServerHandshake handshake) {
	}

	@Override
	public void onMessage(String message) {
		try {
			// Parse failures are rethrown unchecked because onMessage cannot declare checked
			// exceptions.
			events.add(new JSONObject(message));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
	}

	@Override
	public void onError(Exception ex) {
	}
}
