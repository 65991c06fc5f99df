/*
 * Stand-in for the task-state service (setting stateserviceurl): JSON-RPC saveBookState
 * {sso_id, product_code, auth_code, book_state, book_result} -> {state_id}, and readBookState
 * {sso_id, product_code} -> {state} or {message}; kept per user and product, in memory. Field
 * names as sync/UploadStateRequest and sync/DownloadStateRequest send them and sync/BookSyncTask
 * reads them.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

final class StateService implements HttpHandler {
	private final StandInData data;

	StateService(StandInData data) {
		this.data = data;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		if (!"POST".equals(ex.getRequestMethod())) {
			Http.text(ex, 405, "POST only");
			return;
		}
		try {
			JSONObject call = new JSONObject(Http.body(ex));
			JSONObject params = call.optJSONObject("params");
			if (params == null) params = new JSONObject();
			String userId = params.optString("sso_id", null);
			String productCode = params.optString("product_code", null);
			String method = call.optString("method");
			JSONObject reply;
			if (!"saveBookState".equals(method) && !"readBookState".equals(method)) {
				reply = Http.error("Nieznana metoda: " + method, -32601);
			} else if (data.userById(userId) == null) {
				reply = Http.error("Nieznany użytkownik.", 404);
			} else if (productCode == null || !data.books.containsKey(productCode)) {
				reply = Http.error("Nieznany produkt.", 404);
			} else if ("saveBookState".equals(method)) {
				int id = data.saveState(userId, productCode, params.optString("auth_code", ""),
						params.optString("book_state", ""), params.optString("book_result", ""));
				reply = Http.result(new JSONObject().put("state_id", id));
			} else {
				String state = data.readState(userId, productCode);
				reply = Http.result(state != null ? new JSONObject().put("state", state)
						: new JSONObject().put("message", "Brak zapisanego stanu."));
			}
			if (call.has("id")) reply.put("id", call.get("id"));
			Http.json(ex, reply.put("jsonrpc", "2.0"));
		} catch (JSONException e) {
			Http.json(ex, Http.error("Niepoprawne zapytanie: " + e.getMessage(), -32700));
		}
	}
}
