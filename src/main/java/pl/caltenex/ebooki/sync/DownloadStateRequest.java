/*
 * JSON-RPC 2.0 readBookState request with the user's sso id and product code, sent to the state
 * service URL. It installs itself as the base request's callback, logs the type of each result and
 * forwards every event to the original listener. An exception from the listener's onResult becomes
 * onFailure with code -1.
 */
package pl.caltenex.ebooki.sync;

import android.util.Log;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

import pl.caltenex.ebooki.SplashActivity;
import pl.caltenex.ebooki.api.WebServiceCallback;
import pl.caltenex.ebooki.api.WebServiceRequest;

public final class DownloadStateRequest extends WebServiceRequest implements WebServiceCallback {

	private WebServiceCallback listener;
	private HttpRequestBase request;

	public DownloadStateRequest(WebServiceCallback listener, String productCode, String uid) {
		// JSONObject.quote adds the surrounding quotes and escapes, so a product code abc appears
		// as "abc" and the body stays valid JSON.
		super(listener, "{\"jsonrpc\":\"2.0\",\"method\":\"readBookState\",\"params\":{\"sso_id\":" + JSONObject.quote(uid) + ",\"product_code\":" + JSONObject.quote(productCode) + "},\"id\":1}");
		// Replacing the callback routes all base-request events through this class before they
		// reach the listener.
		setCallback(this);
		this.listener = listener;
	}

	@Override
	public final String getUrl() {
		return SplashActivity.getStateServiceUrl();
	}

	@Override
	public final void cancel() {
		super.cancel();
		if(request != null) request.abort();
	}

	@Override
	public final void onResult(Object result, Object extra) {
		try {
			Log.d(getClass().toString(), "RESPONSE IS: " + result.getClass().toString());
			listener.onResult(result, extra);
		} catch(Exception e) {
			// -1 goes where an HTTP code would, since the failure arose in the listener rather
			// than from the server.
			onFailure(e.getLocalizedMessage(), extra, -1);
		}
	}

	@Override
	public final void onFailure(String message, Object extra, long httpCode) {
		listener.onFailure(message, extra, httpCode);
	}

	@Override
	public final void onComplete(Object extra) {
		listener.onComplete(extra);
	}

	@Override
	public final void onProgress(long loaded, long totalSize) {
		listener.onProgress(loaded, totalSize);
	}
}
