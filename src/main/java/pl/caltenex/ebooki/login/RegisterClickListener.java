/*
 * Opens the web registration screen without a transition animation when the network is available;
 * otherwise it calls the shared hideWaitSafely helper with false as its flag.
 */
package pl.caltenex.ebooki.login;

import android.content.Intent;
import android.view.View;

import pl.caltenex.ebooki.api.WebServiceRequest;

final class RegisterClickListener implements View.OnClickListener {

	final NewLoginActivity	activity;

	RegisterClickListener(NewLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (WebServiceRequest.isNetworkAvailable(activity)) {
			Intent registerIntent = new Intent(activity.getApplicationContext(), WebRegisterActivity.class);
			activity.startActivity(registerIntent);
			activity.overridePendingTransition(0, 0);
		} else {
			AbstractLoginActivity.hideWaitSafely(activity, null, false);
		}
	}

}
