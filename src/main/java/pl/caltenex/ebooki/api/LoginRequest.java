package pl.caltenex.ebooki.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.caltenex.ebooki.ProductionBookShelfActivity;
import pl.caltenex.ebooki.SplashActivity;
import pl.caltenex.ebooki.login.OfflineLogin;
import pl.caltenex.ebooki.splash.R;

/**
 * Logs a user in with the auth service (JSON-RPC "login"). On success the user id and the token
 * are stored in the default preferences, the user is saved for offline login, and callback2
 * receives either the login (a String) or Object[]{UserCodeList, login} when the reply carries
 * user codes (or when the caller handed in a list to fill).
 */
public final class LoginRequest extends WebServiceRequest
		implements
			WebServiceCallback {
	private static final String USER_ID = "user_id";
	private static final String TOKEN = "user_token";

	private WebServiceCallback callback2;
	private Context context;
	private String login;
	private String password;
	private UserCodeList userCodes;

	public LoginRequest(Context context, WebServiceCallback callback,
			String deviceId, String login, String password) {
		super(callback, body(login, password, deviceId));
		setCallback(this);
		this.context = context;
		this.login = login;
		this.password = password;
		callback2 = callback;
	}

	/**
	 * The older screen's form: the codes of the reply are added to userCodes, and the result is
	 * always Object[]{userCodes, login}.
	 */
	public LoginRequest(Context context, WebServiceCallback callback,
			UserCodeList userCodes, String login, String password) {
		this(context, callback, ProductionBookShelfActivity.getUdid(context), login, password);
		this.userCodes = userCodes;
	}

	private static String body(String login, String password, String deviceId) {
		return "{\"jsonrpc\":\"2.0\",\"method\":\"login\",\"params\":{\"login\":"
				+ JSONObject.quote(login) + ",\"password\":"
				+ JSONObject.quote(password) + ",\"udid\":"
				+ JSONObject.quote(deviceId) + "},\"id\":1}";
	}

	@Override
	public final String getUrl() {
		return SplashActivity.getAuthServiceUrl();
	}

	public static String getUserId(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(USER_ID, null);
	}

	public static String getToken(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(TOKEN, null);
	}

	/**
	 * Forgets the user id and token of the last log-in.
	 */
	public static void clearUserData(Context context) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.remove(USER_ID);
		editor.remove(TOKEN);
		editor.commit();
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
			if (!(result instanceof JSONObject)) {
				onFailure(context.getString(R.string.wrong_server_response), data, -1);
				return;
			}
			JSONObject json = (JSONObject) result;
			String userId = json.getString("user_id");
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putString(USER_ID, userId);
			editor.putString(TOKEN, json.getString("token"));
				editor.commit();
			OfflineLogin.saveOfflineUser(context, login, WebServiceRequest.sha256(password), userId);

			UserCodeList codes = userCodes;
			JSONArray codesArray = json.optJSONArray("codes");
			if (codesArray != null) {
				if (codes == null) {
					codes = new UserCodeList();
				}
				for (int i = 0; i < codesArray.length(); i++) {
					codes.add(new UserCode(codesArray.getString(i)));
				}
			}
			if (codes == null) {
				callback2.onResult(login, data);
			} else {
				callback2.onResult(new Object[]{codes, login}, data);
			}
		} catch (Exception e) {
			onFailure(e.getLocalizedMessage(), data, -1);
		}
	}
}
