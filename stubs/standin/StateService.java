/*
 * Stand-in for the task-state service (setting stateserviceurl): JSON-RPC saveBookState
 * {sso_id, product_code, auth_code, book_state, book_result} -> {state_id}, and readBookState
 * {sso_id, product_code} -> {state} or {message}; the book_state is kept per user and product, in
 * memory. Field names as sync/UploadStateRequest and sync/DownloadStateRequest send them and
 * sync/BookSyncTask reads them.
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
		Http.rpc(ex, this::answer);
	}

	private JSONObject answer(JSONObject call) throws JSONException {
		JSONObject params = call.optJSONObject("params");
		if (params == null) params = new JSONObject();
		String userId = params.optString("sso_id", null);
		String productCode = params.optString("product_code", null);
		String method = call.optString("method");
		if (!"saveBookState".equals(method) && !"readBookState".equals(method)) return Http.error("Nieznana metoda: " + method, -32601);
		if (data.userById(userId) == null) return Http.error("Nieznany użytkownik.", 404);
		if (productCode == null || !data.books.containsKey(productCode)) return Http.error("Nieznany produkt.", 404);
		if ("saveBookState".equals(method)) {
			return Http.result(new JSONObject().put("state_id", data.saveState(userId, productCode, params.optString("book_state", ""))));
		}
		String state = data.readState(userId, productCode);
		return Http.result(state != null ? new JSONObject().put("state", state)
				: new JSONObject().put("message", "Brak zapisanego stanu."));
	}
}
