/*
 * Receives the licence request result for one account during a NewLoginActivity login. A result is
 * merged into the stored book list of the current client login, and both a result and a failure
 * with a listed code go on with tryNextAccount. Other failures post an error dialog to the
 * activity's handler, and completion posts a task that hides the wait indicator.
 */
package pl.caltenex.ebooki.login;

import java.io.IOException;
import java.util.Vector;

import org.json.JSONException;

import pl.caltenex.ebooki.ProductionBookShelfActivity;
import pl.caltenex.ebooki.api.BookEntries;
import pl.caltenex.ebooki.api.UserCodeList;
import pl.caltenex.ebooki.api.WebServiceCallback;

final class NewLoginWebServiceCallback implements WebServiceCallback {

	final NewLoginActivity	activity;
	final UserCodeList		licenceCallback;
	final String			userName;

	NewLoginWebServiceCallback(NewLoginActivity activity, UserCodeList licenceCallback, String userName) {
		this.activity = activity;
		this.licenceCallback = licenceCallback;
		this.userName = userName;
	}

	@Override
	public final void onProgress(long progress, long max) {
	}

	@Override
	public final void onResult(Object result, Object returnContext) throws IOException, JSONException {
		// Merge the received books into the stored book list and go on
		// with the next account
		Vector authResponse = (Vector) result;
		BookEntries shelf = new BookEntries(activity.getApplicationContext());
		// Load, merge and save all use the current client login, not userName.
		shelf.load(ProductionBookShelfActivity.getClientLogin(activity.getApplicationContext()));
		shelf.mergeInfos(authResponse);
		shelf.save(ProductionBookShelfActivity.getClientLogin(activity.getApplicationContext()));
		activity.tryNextAccount(licenceCallback, userName);
	}

	@Override
	public final void onFailure(String message, Object returnContext, long errorCode) {
		// A failing retry is reported once more with error code -1
		while (true) {
			System.out.println("LoginActivity onWebServiceError errorCode:" + errorCode);

			// Codes 1 to 7 and 11 move on to the next account; any other code, for example 8,
			// shows the error dialog instead.
			if (errorCode != 4L && errorCode != 2L && errorCode != 1L && errorCode != 3L && errorCode != 5L
					&& errorCode != 6L && errorCode != 7L && errorCode != 11L) {
				activity.handler.post(new NewLoginErrorDialogRunnable(this, message));
				return;
			}
			try {
				activity.tryNextAccount(licenceCallback, userName);
			} catch (Exception e) {
				e.printStackTrace();
				message = "Exception while retrieving books licences";
				// If tryNextAccount throws, the loop runs again with code -1, which is not listed,
				// so the dialog shows once and the loop ends.
				errorCode = -1;
				continue;
			}
			return;
		}
	}

	@Override
	public final void onComplete(Object result) {
		activity.handler.post(new NewLoginHideProgressRunnable(this));
	}

}
