package pl.caltenex.ebooki;

import android.content.Intent;
import android.view.View;

import pl.caltenex.ebooki.api.WebServiceRequest;
import pl.caltenex.ebooki.login.AbstractLoginActivity;

/**
 * Listener for clicks on the "contact" link button. Initiates the contact form
 * activity, or the login screen otherwise.
 * 
 */
final class ContactFormClickListener implements View.OnClickListener {

	final ProductionBookShelfActivity activity;

	ContactFormClickListener(ProductionBookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View activeButton) {
		activity.hideCodeEntry();
		// The contact form opens only when a network is available; otherwise the no-connection dialog is
		// shown. The menu is hidden in both cases.
		if (WebServiceRequest.isNetworkAvailable(activity)) {
			activity.startActivity(new Intent(activity.getApplicationContext(),
					ContactFormActivity.class));
			activity.overridePendingTransition(0, 0);
		} else {
			AbstractLoginActivity.hideWaitSafely(activity, null, false);
		}
		
        if(activity.swipeableMenu != null){
        	activity.swipeableMenu.hide();
        }
	}
}
