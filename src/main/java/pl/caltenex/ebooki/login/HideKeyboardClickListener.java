/*
 * Click handler for the login screen that first hides the soft keyboard for the clicked view's
 * window and then starts a login attempt on the activity.
 */
package pl.caltenex.ebooki.login;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class HideKeyboardClickListener implements View.OnClickListener {
	final NewLoginActivity activity;

	HideKeyboardClickListener(NewLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		activity.attemptLogin();
	}
}
