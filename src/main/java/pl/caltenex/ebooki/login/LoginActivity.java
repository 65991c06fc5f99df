/*
 * Login screen with login and password fields, an optional remind-password link and a remember-me
 * checkbox; the register button appears only when enabled. When "csaved" is true, the saved
 * credentials prefill the fields. After log-in, onResult walks the user code list: loginNextUser
 * removes one code at a time and starts a BooksRequest whose callback carries the rest. When the
 * list is empty it opens the bookshelf and finishes. The static helpers share the preference keys
 * usaved, psaved and csaved.
 */
package pl.caltenex.ebooki.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;

import pl.caltenex.ebooki.ProductionBookShelfActivity;
import pl.caltenex.ebooki.SplashActivity;
import pl.caltenex.ebooki.api.BooksRequest;
import pl.caltenex.ebooki.api.LoginRequest;
import pl.caltenex.ebooki.api.UserCode;
import pl.caltenex.ebooki.api.UserCodeList;
import pl.caltenex.ebooki.api.WebServiceCallback;
import pl.caltenex.ebooki.splash.R;
import pl.caltenex.ebooki.task.view.AppUtils;

public class LoginActivity extends AbstractLoginActivity {

    EditText loginField;
    EditText passwordField;
    CheckBox rememberMeBox;
    Handler callbackHandler = new Handler();

    /**
     * Stores the login and password in the default preferences and sets csaved, so the next
     * onCreate prefills both fields; commit writes synchronously.
     */
    static void saveCredentials(LoginActivity activity, String login, String password) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        editor.putString("usaved", login);
        editor.putString("psaved", password);
        editor.commit();
        setRememberMe(activity, true);
    }

    static void continueLogin(LoginActivity activity, UserCodeList codes, String pass) throws JSONException {
        activity.loginNextUser(codes, pass);
    }

    static void disableRememberMe(Context ctx) {
        setRememberMe(ctx, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This flag is read once and decides both the prefill and the initial state of the
        // checkbox.
        boolean savedState = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("csaved", false);
        loginField = addInputField(R.string.login_login_login_label, R.string.login_login_login_hint, false);
        passwordField = addInputField(R.string.login_login_password_label, R.string.login_login_password_hint, true);

        if (savedState) {
            loginField.setText(PreferenceManager.getDefaultSharedPreferences(this).getString("usaved", ""));
            passwordField.setText(PreferenceManager.getDefaultSharedPreferences(this).getString("psaved", ""));
        }

        // The link is added only when the enableremindpassword setting is on, and its clicks go to
        // LoginSubmitListener.
        if (SplashActivity.isSettingEnabled("enableremindpassword")) {
            LoginSubmitListener loginClickListener = new LoginSubmitListener(this);
            View reminderLayout = getLayoutInflater().inflate(R.layout.link, null);
            TextView reminder = (TextView) reminderLayout.findViewById(R.id.textView);
            reminder.setText(R.string.login_login_remind_password);
            reminder.setOnClickListener(loginClickListener);
            ViewGroup fields = (ViewGroup) findViewById(R.id.container);
            fields.addView(reminderLayout);
        }

        View rememberMeLayout = getLayoutInflater().inflate(R.layout.checkbox_with_label, null);
        CheckBox checkBox = (CheckBox) rememberMeLayout.findViewById(R.id.checkbox);
        checkBox.setChecked(savedState);
        checkBox.setText(R.string.login_remember_me);
        ViewGroup buttonContainer = (ViewGroup) findViewById(R.id.buttonContainer);
        buttonContainer.addView(rememberMeLayout);
        // This is the same checkbox just inflated, looked up again after it has been attached to
        // buttonContainer.
        rememberMeBox = (CheckBox) buttonContainer.findViewById(R.id.checkbox);

        // Without the enableregistration setting, the orange button, which carries the register
        // label, is hidden.
        if (!SplashActivity.isSettingEnabled("enableregistration")) {
            findViewById(R.id.orangeButton).setVisibility(View.GONE);
        }
    }
    
	@Override
    protected void onStart() {
        super.onStart();
        // Reports the screen name each time the activity becomes visible, not only on creation.
        AppUtils.sendScreenName("Login");
    }

    @Override
    protected final String getPrimaryLabel() {
        // Shown on the orange button, which opens through the secondary listener.
        return getString(R.string.login_register_caps);
    }

    @Override
    protected final String getSecondaryLabel() {
        return getString(R.string.login_login);
    }

    @Override
    protected final String getTertiaryLabel() {
        return getString(R.string.login_login_caps2);
    }

    @Override
    protected final View.OnClickListener getPrimaryListener() {
        // Attached to the blue button, which shows the tertiary label.
        return new LoginButtonClickListener(this);
    }

    @Override
    protected final View.OnClickListener getSecondaryListener() {
        // Attached to the orange button, so it handles the register action.
        return new LoginActivityClickListener(this);
    }

    /**
     * Consumes the list from the front. Each step builds an activation key from the udid, the
     * application code and the user's code, then sends a BooksRequest with that code and the
     * password. The callback receives the shortened list, so two codes lead to two requests before
     * the bookshelf opens. If a request cannot start, the wait indicator is hidden and the chain
     * stops.
     */
    private void loginNextUser(UserCodeList codes, String pass) throws JSONException {
        if (codes.size() == 0) {
            startActivityAndFinish(ProductionBookShelfActivity.class);
        } else {
            UserCode userCode = (UserCode) codes.remove(0);
            WebServiceCallback callback = new LoginWebServiceCallback(this, codes, pass);
            BooksRequest request = new BooksRequest(this, callback, ProductionBookShelfActivity.buildActivationKey(getOrCreateUdid(), ProductionBookShelfActivity.getApplicationCode(), userCode.getCode()), userCode.getCode(), pass, false);
            if (!request.startIfOnline(this)) {
                hideWaitSafely(this, callbackHandler, true);
            }
        }
    }

    /**
     * invoker must be an Object[] with the code list at index 0 and the password at index 1. The
     * password is stored before the walk begins, and loginNextUser works on the clone rather than
     * on the list held in invoker.
     */
    public final void onResult(Object invoker, Object result) throws JSONException {
        Object[] arguments = (Object[]) invoker;
        UserCodeList codes = (UserCodeList) arguments[0];
        String pass = arguments[1].toString();
        codes = (UserCodeList) codes.clone();
        ProductionBookShelfActivity.setClientLogin(this, pass);
        loginNextUser(codes, pass);
    }

    /**
     * Writes only the csaved flag; the stored credentials are left as they are.
     */
    private static void setRememberMe(Context ctx, boolean isChecked) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
        editor.putBoolean("csaved", isChecked);
        editor.commit();
    }

    public static void clearRememberMe(Context ctx) {
        setRememberMe(ctx, false);
        // The flag and the credential removal are committed separately, so the flag is already
        // false before usaved and psaved are removed.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
        editor.remove("usaved");
        editor.remove("psaved");
        editor.commit();
    }

    /**
     * Ends the remembered log-in: no automatic log-in afterwards, the stored credentials and the
     * user id and token of the last log-in are forgotten.
     */
    public static void clearLoginData(Context ctx) {
        clearRememberMe(ctx);
        LoginRequest.clearUserData(ctx);
    }

    /**
     * A fresh list for the user codes that the login reply brings.
     */
    final UserCodeList getUserCodeList() {
        return new UserCodeList();
    }
}
