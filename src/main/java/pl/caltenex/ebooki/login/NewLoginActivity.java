/*
 * Login screen that validates the typed credentials, remembers them in the default shared
 * preferences and signs in online through LoginRequest. When that request cannot start, it checks
 * the credentials against the local offline user table through OfflineLogin instead. On later
 * launches the saved login and password are filled in and attemptLogin runs at once from onCreate.
 * A successful online login comes back through onResult, which either asks for the user's books
 * with one UserBooksRequest or walks a list of user codes with tryNextAccount before opening
 * ProductionBookShelfActivity. Failures and completions are logged through runnables posted to the
 * shared handler.
 */
package pl.caltenex.ebooki.login;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import org.json.JSONException;

import pl.caltenex.ebooki.BookTools;
import pl.caltenex.ebooki.ConfirmDialogFragment;
import pl.caltenex.ebooki.DialogResultListener;
import pl.caltenex.ebooki.DialogType;
import pl.caltenex.ebooki.ProductionBookShelfActivity;
import pl.caltenex.ebooki.api.BookEntries;
import pl.caltenex.ebooki.api.BooksRequest;
import pl.caltenex.ebooki.api.LoginRequest;
import pl.caltenex.ebooki.api.UserBooksRequest;
import pl.caltenex.ebooki.api.UserCode;
import pl.caltenex.ebooki.api.UserCodeList;
import pl.caltenex.ebooki.splash.R;
import pl.caltenex.ebooki.task.view.AppUtils;

public class NewLoginActivity extends AbstractLoginActivity implements DialogResultListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vm_login_activity);

		final View.OnClickListener registerListener = new RegisterClickListener(this);

		final ActionBar bar = getActionBar();
		bar.setDisplayShowHomeEnabled(false);
		bar.setDisplayShowTitleEnabled(false);
		final View actionBarView = getLayoutInflater().inflate(R.layout.login_title_bar, null);
		bar.setCustomView(actionBarView);
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		actionBarView.findViewById(R.id.register).setOnClickListener(registerListener);

		LoginLog.enableFileLogging(getApplicationContext());

		// The csaved flag is written only by attemptLogin after both checks pass, so it marks a
		// login and password pair that was sent at least once.
		final boolean passwordsSaved = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("csaved", false);

		if (passwordsSaved) {
			((EditText) findViewById(R.id.login_text)).setText(PreferenceManager.getDefaultSharedPreferences(this).getString("usaved", ""));
			((EditText) findViewById(R.id.password_text)).setText(PreferenceManager.getDefaultSharedPreferences(this).getString("psaved", ""));
		}
		findViewById(R.id.login).setOnClickListener(new HideKeyboardClickListener(this));

		// Auto-login runs only after the fields were filled above, because attemptLogin reads its
		// credentials from the EditTexts and not from preferences.
		if (passwordsSaved) {
			attemptLogin();
		}

		BookTools.addVersionLabel(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AppUtils.sendScreenName("Login");
	}

	@Override public final void showWait() {
		findViewById(R.id.wait).setVisibility(View.VISIBLE);
	}

	@Override public final void hideWait() {
		findViewById(R.id.wait).setVisibility(View.GONE);
	}

	// Requests the books of each user code in turn; opens the shelf once none are left.
	void tryNextAccount(final UserCodeList codes, final String login) throws JSONException {
		// An empty list ends the walk: the shelf opens even when no code was ever requested, for
		// example when the server returned zero codes.
		if (codes.size() == 0) {
			startActivityAndFinish(ProductionBookShelfActivity.class);
		} else {
			// Takes the first code off the list, so the callback carries only the codes still
			// pending; with [A, B], A is requested here and [B] goes with
			// NewLoginWebServiceCallback.
			UserCode code = codes.remove(0);
			BooksRequest booksRequest = new BooksRequest(this, new NewLoginWebServiceCallback(this, codes, login), ProductionBookShelfActivity.buildActivationKey(getOrCreateUdid(), ProductionBookShelfActivity.getApplicationCode(), code.getCode()), code.getCode(), login, false);
			// If the request cannot start, the walk stops here and the wait state is handed to
			// hideWaitSafely together with the activity's handler.
			if (!booksRequest.startIfOnline(this)) {
				hideWaitSafely(this, handler, true);
			}
		}
	}

	@Override public final void onDialogAccept(final ConfirmDialogFragment fragment) {
		// Only the not-connected dialog reacts to accept, by opening the system Wi-Fi settings;
		// other dialog types do nothing.
		if (DialogType.NotConnectedDialog == fragment.getType()) {
			startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
		}
	}

	@Override public final void onDialogCancel(final ConfirmDialogFragment fragment) {
	}

	@Override
	public final void onDialogNeutral(final ConfirmDialogFragment fragment) {
	}

	@Override
	public final void onResult(final Object result, final Object token) throws JSONException {
		LoginLog.log("Login successful");
		// A String result is the plain login and leads to one UserBooksRequest; any other result
		// is read as an Object[] whose slot 0 holds a UserCodeList and slot 1 the login.
		if(result instanceof String){
			final String login = (String) result;
			ProductionBookShelfActivity.setClientLogin(getApplicationContext(), login);

			final UserBooksRequest request = new UserBooksRequest(this, new ShelfWebServiceCallback(this), getOrCreateUdid(), login);
			if (!request.startIfOnline(this)) {
				hideWaitSafely(this, handler, true);
			}
		}else{
			final UserCodeList codes = (UserCodeList)((Object[])result)[0];
			final String login = ((Object[])result)[1].toString();
			ProductionBookShelfActivity.setClientLogin(getApplicationContext(), login);
			// Passes a clone because tryNextAccount removes codes from the list it is given.
			tryNextAccount((UserCodeList)codes.clone(), login);
		}
	}

	@Override
	public final void onFailure(final String message, final Object token, final long responseCode) {
		// The base class handles the failure first; the posted runnable then logs the response
		// code and message on the handler's thread.
		super.onFailure(message, token, responseCode);
		handler.post(new LogMessageRunnable(this, responseCode, message));
	}

	@Override
	public final void onComplete(final Object token) {
		super.onComplete(token);
		handler.post(new LogCancelledRunnable(this));
	}

	/**
	 * This screen uses none of the base class labels or listeners; each of these getters returns
	 * null.
	 */
	@Override
	protected final String getPrimaryLabel() {
		return null;
	}

	@Override
	protected final String getSecondaryLabel() {
		return null;
	}

	@Override
	protected final String getTertiaryLabel() {
		return null;
	}

	@Override
	protected final View.OnClickListener getPrimaryListener() {
		return null;
	}

	@Override
	protected final View.OnClickListener getSecondaryListener() {
		return null;
	}

	final void attemptLogin() {
		final EditText loginField = (EditText) findViewById(R.id.login_text);
		final String password = ((EditText) findViewById(R.id.password_text)).getEditableText().toString();
		final String login = loginField.getEditableText().toString();

		// The password is checked before the login, so when both are wrong only the
		// incorrect-password error shows.
		if (!isLoginValid(password)) {
			showError(R.string.incorrect_password);
			return;
		}
		if (!isEmailValid(login)) {
			showError(R.string.incorrect_login);
			return;
		}

		// Credentials are saved before any network call, so they persist even if this attempt
		// fails; csaved is set in a second commit after usaved and psaved.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putString("usaved", login);
		editor.putString("psaved", password);
		editor.commit();

		editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putBoolean("csaved", true);
		editor.commit();

		showWait();
		try {

			// Loading the user's downloaded books comes first; any failure there is printed and
			// ignored so the login still proceeds.
			BookEntries downloadedBooks = new BookEntries(getApplicationContext());
			try {
				downloadedBooks.load(login);
			} catch (Exception e) {
				e.printStackTrace();
			}


			LoginLog.log("Login attempt, user: " + login);
			final LoginRequest request = new LoginRequest(getApplicationContext(), this, getOrCreateUdid(), login, password);
			// startIfOnline returning false is treated as no connection, and the offline path
			// below decides the outcome from the local offline_users table.
			if (!request.startIfOnline(getApplicationContext())) {
				LoginLog.log("Connection problem, trying offline login");
				if (OfflineLogin.hasOfflineUser(getApplicationContext(), login)) {
					if (OfflineLogin.checkOfflinePassword(getApplicationContext(), login, password)) {
						LoginLog.log("Offline login successful");
						ProductionBookShelfActivity.setClientLogin(getApplicationContext(), login);
						startActivityAndFinish(ProductionBookShelfActivity.class);
					} else {
						LoginLog.log("Offline login error: incorrect password");
						showError(getString(R.string.incorrect_password));
						hideWait();
					}
				} else {
					LoginLog.log("Offline login error: user " + login + " unknown");
					// An unknown offline user gets no password error; the wait state goes to
					// hideWaitSafely with a null handler instead.
					hideWaitSafely(this, null, true);
				}
			}
		} catch (Exception e) {
			LoginLog.log("Exception: " + (e.getMessage() != null ? e.getMessage() : ""));
			e.printStackTrace();
			hideWait();
		}
	}
}
