/*
 * JSON-RPC 2.0 saveBookState request that sends the sso id, product code, auth code, state-file
 * text and page results XML to the state service URL. Like the download request, it installs
 * itself as the base request's callback, logs the type of each reply and passes every event to the
 * original listener, turning a listener exception in onResult into onFailure with code -1.
 */
package pl.caltenex.ebooki.sync;

import android.util.Log;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

import pl.caltenex.ebooki.SplashActivity;
import pl.caltenex.ebooki.api.WebServiceCallback;
import pl.caltenex.ebooki.api.WebServiceRequest;

public final class UploadStateRequest extends WebServiceRequest implements WebServiceCallback {

	private WebServiceCallback listener;
	private HttpRequestBase request;

	public UploadStateRequest(WebServiceCallback listener, String userId, String productCode, String userToken, String bookState, String bookResult) {
		// Each value goes through JSONObject.quote, so quotes and newlines inside the state XML
		// are escaped and the body stays valid JSON.
		super(listener,
				"{\"jsonrpc\":\"2.0\",\"method\":\"saveBookState\",\"id\":1,"
				+ "\"params\":{\"sso_id\":" + JSONObject.quote(userId) + ",\"product_code\":" + JSONObject.quote(productCode) + ","
				+ "\"auth_code\":" + JSONObject.quote(userToken) + ","
				+ "\"book_state\":" + JSONObject.quote(bookState) + ",\"book_result\":" + JSONObject.quote(bookResult) + "}}"
		);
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
