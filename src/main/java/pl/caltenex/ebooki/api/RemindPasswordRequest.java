/*
 * Sends multibookUserRemindPassword and, acting as its own callback, accepts only a reply equal to
 * the string "true". Success carries no data, so callback2 receives null. Every other reply
 * becomes a wrong_server_response failure with code -1. Other events pass through unchanged.
 */
package pl.caltenex.ebooki.api;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import pl.caltenex.ebooki.splash.R;

/**
 * Asks the book service to remind a user's password (JSON-RPC "multibookUserRemindPassword").
 * On success ({"result":true}) callback2 receives a null result.
 */
public final class RemindPasswordRequest extends WebServiceRequest
		implements
			WebServiceCallback {
	private WebServiceCallback callback2;
	private Context context;

	public RemindPasswordRequest(Context context, WebServiceCallback callback,
			String login) {
		// JSONObject.quote escapes the login, so special characters cannot break the JSON body.
		super(
				callback,
				"{\"jsonrpc\":\"2.0\",\"method\":\"multibookUserRemindPassword\",\"params\":{\"login\":"
						+ JSONObject.quote(login) + "},\"id\":1}");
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
			// This is a String comparison, so a Boolean or a JSON object reply does not match and
			// is treated as a wrong response.
			if ("true".equals(result)) {
				callback2.onResult(null, data);
			} else {
				onFailure(context.getString(R.string.wrong_server_response), data, -1);
			}
		} catch (Exception e) {
			// An exception thrown inside the block, including one from callback2.onResult, is
			// reported as a failure with code -1.
			onFailure(e.getLocalizedMessage(), data, -1);
		}
	}
}
