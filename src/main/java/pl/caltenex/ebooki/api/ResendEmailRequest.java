package pl.caltenex.ebooki.api;

import android.content.Context;
import android.util.Log;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

import pl.caltenex.ebooki.splash.R;

public final class ResendEmailRequest extends WebServiceRequest
		implements
			WebServiceCallback {
	private HttpRequestBase request;
	private WebServiceCallback callback2;
	private Context context;

	/**
	 * Sends a JSON-RPC 2.0 call. JSONObject.quote escapes the login and adds the surrounding
	 * quotes, so a login containing quotes or backslashes still gives valid JSON.
	 */
	public ResendEmailRequest(Context context, WebServiceCallback callback,
			String login) {
		super(
				callback,
				"{\"jsonrpc\":\"2.0\",\"method\":\"multibookUserResendEmail\",\"params\":{\"login\":"
						+ JSONObject.quote(login) + "},\"id\":1}");
		// Registers itself as the callback so onResult can interpret the reply before callback2
		// sees it.
		setCallback(this);
		this.context = context;
		callback2 = callback;
	}

	@Override
	public final void cancel() {
		super.cancel();
		callback2.onComplete(null);
		if (request != null) {
			request.abort();
		}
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

	/**
	 * On success, callback2 receives a null result, not the reply. A null result throws and is
	 * reported to callback2 as a failure of type -1; any other reply that is not "true" or a result
	 * object (e.g. "false") is reported as a wrong server response.
	 */
	@Override
	public final void onResult(Object result, Object data) {
		try {
			Log.d(getClass().toString(), "RESPONSE IS: " + result.getClass().toString());
			// A bare String "true" counts as success, just like a result object (WebServiceTask has
			// already taken it out of the reply's "result").
			if (result instanceof String
					&& ((String) result).compareTo("true") == 0) {

				callback2.onResult(null, data);
			} else {
				JSONObject json = result instanceof JSONObject ? (JSONObject) result : new JSONObject();
				if (result instanceof JSONObject && !json.has("error")) {
					callback2.onResult(null, data);
				} else if (json.has("error")) {
					JSONObject errorObject;
					errorObject = json.getJSONObject("error");
					onFailure(errorObject.getString("message"), data, -1);
				} else {
					onFailure(context
							.getString(R.string.wrong_server_response), data,
							-1);
				}
			}
		} catch (Exception e) {
			onFailure(e.getLocalizedMessage(), data, -1);
		}
	}
}
