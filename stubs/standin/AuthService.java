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
		Http.rpc(ex, this::answer);
	}

	private JSONObject answer(JSONObject call) throws JSONException {
		if (!"login".equals(call.optString("method"))) return Http.error("Nieznana metoda: " + call.optString("method"), -32601);
		JSONObject params = call.optJSONObject("params");
		StandInData.User user = params == null ? null
				: data.checkPassword(params.optString("login", null), params.optString("password", null));
		if (user == null) return Http.error("Niepoprawny login lub hasło.", 401);
		JSONObject result = new JSONObject().put("user_id", user.userId).put("token", data.issueToken(user));
		if (!user.codes.isEmpty()) result.put("codes", new JSONArray(user.codes));
		return Http.result(result);
	}
}
