/*
 * Stand-in servers (see StandInServers): small HTTP helpers shared by the handlers.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class Http {
	private Http() {
	}

	static String body(HttpExchange ex) throws IOException {
		return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data);
		}
	}

	static void json(HttpExchange ex, JSONObject reply) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	static void html(HttpExchange ex, int status, String page) throws IOException {
		send(ex, status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	static void text(HttpExchange ex, int status, String text) throws IOException {
		send(ex, status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	/** Answers one JSON-RPC call to a JSON object. */
	interface Rpc {
		JSONObject answer(JSONObject call) throws JSONException;
	}

	/** A JSON-RPC 2.0 POST: rpc's reply with "jsonrpc" and the call's id; a body that isn't JSON gets -32700. */
	static void rpc(HttpExchange ex, Rpc rpc) throws IOException {
		if (!"POST".equals(ex.getRequestMethod())) {
			text(ex, 405, "POST only");
			return;
		}
		try {
			JSONObject call = new JSONObject(body(ex));
			JSONObject reply = rpc.answer(call);
			if (call.has("id")) reply.put("id", call.get("id"));
			json(ex, reply.put("jsonrpc", "2.0"));
		} catch (JSONException e) {
			json(ex, error("Niepoprawne zapytanie: " + e.getMessage(), -32700));
		}
	}

	/** {"result": value}; value is a JSONObject or a Boolean. */
	static JSONObject result(Object value) {
		try {
			return new JSONObject().put("result", value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** {"error": {"message": message, "code": code}}. */
	static JSONObject error(String message, int code) {
		try {
			return new JSONObject().put("error", new JSONObject().put("message", message).put("code", code));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sends bytes whole, or with 206 from N on for "Range: bytes=N-" (the form the app sends), paced. */
	static void ranged(HttpExchange ex, String type, byte[] data) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		ex.getResponseHeaders().set("Content-Type", type);
		if (range == null || !range.matches("bytes=\\d+-")) {
			ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
			paced(ex, data, 0, data.length);
			return;
		}
		int start = Integer.parseInt(range.substring(6, range.length() - 1));
		if (start >= data.length) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
			ex.sendResponseHeaders(416, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (data.length - 1) + "/" + data.length);
		ex.sendResponseHeaders(206, data.length - start);
		paced(ex, data, start, data.length - start);
	}

	/**
	 * Book files go out in 4 KB pieces 40 ms apart, as over a real network, so a download can be
	 * watched and cancelled midway.
	 */
	private static void paced(HttpExchange ex, byte[] data, int start, int len) throws IOException {
		try (OutputStream os = ex.getResponseBody()) {
			for (int at = start; at < start + len; at += 4096) {
				os.write(data, at, Math.min(4096, start + len - at));
				os.flush();
				// parkNanos: Robolectric's sandbox, where tests start the servers, fakes Thread.sleep.
				java.util.concurrent.locks.LockSupport.parkNanos(40000000L);
			}
		}
	}

	/** Parses an application/x-www-form-urlencoded body. */
	static Map<String, String> form(String body) {
		Map<String, String> fields = new LinkedHashMap<>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return fields;
	}

	static String escape(String s) {
		if (s == null) return "";
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray()) {
			switch (c) {
				case '<': b.append("&lt;"); break;
				case '>': b.append("&gt;"); break;
				case '&': b.append("&amp;"); break;
				case '"': b.append("&quot;"); break;
				case '\'': b.append("&#39;"); break;
				default: b.append(c);
			}
		}
		return b.toString();
	}
}
