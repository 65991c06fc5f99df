/*
 * Stand-in for the auth service (setting authserviceurl): JSON-RPC `login` with
 * {login, password, udid}. A listed user logs in with that user's password and gets a fresh token
 * (checked later on the book service's /api/mbook and by the notes service); "codes" is sent only
 * when the user's data has some.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AuthService implements HttpHandler {
	private final StandInData data;

	AuthService(StandInData data) {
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
			JSONObject reply;
			if ("login".equals(call.optString("method"))) {
				JSONObject params = call.optJSONObject("params");
				StandInData.User user = params == null ? null
						: data.checkPassword(params.optString("login", null), params.optString("password", null));
				if (user == null) {
					reply = Http.error("Niepoprawny login lub hasło.", 401);
				} else {
					JSONObject result = new JSONObject().put("user_id", user.userId).put("token", data.issueToken(user));
					if (!user.codes.isEmpty()) result.put("codes", new JSONArray(user.codes));
					reply = Http.result(result);
				}
			} else {
				reply = Http.error("Nieznana metoda: " + call.optString("method"), -32601);
			}
			if (call.has("id")) reply.put("id", call.get("id"));
			Http.json(ex, reply.put("jsonrpc", "2.0"));
		} catch (JSONException e) {
			Http.json(ex, Http.error("Niepoprawne zapytanie: " + e.getMessage(), -32700));
		}
	}
}
