/*
 * Sends a multibookUserRegister call and, acting as its own callback, passes on only the "message"
 * text of a JSON object reply. Any other reply becomes a failure carrying the
 * wrong_server_response string and code -1. Progress, completion and failure events go to
 * callback2 unchanged.
 */
package pl.caltenex.ebooki.api;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import pl.caltenex.ebooki.splash.R;

/**
 * Registers a new user (JSON-RPC "multibookUserRegister"). On success callback2 receives the
 * server's message (a String), which the screen shows to the user.
 */
public final class RegisterRequest extends WebServiceRequest
		implements
			WebServiceCallback {
	private WebServiceCallback callback2;
	private Context context;

	public RegisterRequest(Context context, WebServiceCallback callback,
			String login, String password) {
		// JSONObject.quote escapes login and password, so quotes or backslashes in them stay
		// inside their JSON strings.
		super(
				callback,
				"{\"jsonrpc\":\"2.0\",\"method\":\"multibookUserRegister\",\"params\":{\"login\":"
						+ JSONObject.quote(login) + ",\"password\":"
						+ JSONObject.quote(password) + "},\"id\":1}");
		setCallback(this);
		this.context = context;
		callback2 = callback;
	}

	@Override
	public final void onFailure(String result, Object data, long type) {
		callback2.onFailure(result, data, type);
	}

	@Override
	public final void onComplete(Object result) {
		callback2.onComplete(result);
	}

	@Override
	public final void onProgress(long step, long maximum) {
		callback2.onProgress(step, maximum);
	}

	@Override
	public final void onResult(Object result, Object data) {
		try {
			Log.d(getClass().toString(), "RESPONSE IS: " + result.getClass().toString());
			// Both tests are needed: a String reply, or an object without "message", goes to the
			// failure branch instead of throwing.
			if (result instanceof JSONObject && ((JSONObject) result).has("message")) {
				callback2.onResult(((JSONObject) result).getString("message"), data);
			} else {
				onFailure(context.getString(R.string.wrong_server_response), data, -1);
			}
		} catch (Exception e) {
			// An exception thrown by getString or by the caller's onResult is turned into a
			// failure with code -1.
			onFailure(e.getLocalizedMessage(), data, -1);
		}
	}
}
