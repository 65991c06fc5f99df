package pl.caltenex.ebooki.login;

import java.io.IOException;
import java.util.Vector;

import org.json.JSONException;

import pl.caltenex.ebooki.ProductionBookShelfActivity;
import pl.caltenex.ebooki.api.BookEntries;
import pl.caltenex.ebooki.api.UserCodeList;
import pl.caltenex.ebooki.api.WebServiceCallback;

/**
 * Handles the licence request of one account for LoginActivity. Both results and listed failure
 * codes go on with continueLogin.
 */
final class LoginWebServiceCallback implements WebServiceCallback {

	final LoginActivity	activity;
	final UserCodeList	licenceCallback;
	final String		userName;

	LoginWebServiceCallback(LoginActivity activity, UserCodeList licenceCallback, String userName) {
		super();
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
		BookEntries shelf = new BookEntries(activity);
		// The shelf is loaded and saved under the stored client login, not under userName.
		shelf.load(ProductionBookShelfActivity.getClientLogin(activity));
		shelf.mergeInfos(authResponse);
		shelf.save(ProductionBookShelfActivity.getClientLogin(activity));
		LoginActivity.continueLogin(activity, licenceCallback, userName);
	}

	@Override
	public final void onFailure(String message, Object returnContext, long errorCode) {
		// A failing retry is reported once more with error code -1
		while (true) {
			System.out.println("LoginActivity onWebServiceError errorCode:" + errorCode);

			// Codes 1–7 and 11 are not shown to the user; the next account is tried instead. Any
			// other code posts an error dialog through the activity's handler and stops.
			if (errorCode != 4L && errorCode != 2L && errorCode != 1L && errorCode != 3L && errorCode != 5L
					&& errorCode != 6L && errorCode != 7L && errorCode != 11L) {
				activity.handler.post(new LoginErrorDialogRunnable(this, message));
				return;
			}
			try {
				LoginActivity.continueLogin(activity, licenceCallback, userName);
			} catch (Exception e) {
				e.printStackTrace();
				message = "Exception while retrieving books licences";
				errorCode = -1;
				// After an exception errorCode is -1, which is outside that list, so the second
				// pass always posts the dialog and returns. The loop runs at most twice.
				continue;
			}
			return;
		}
	}

	@Override
	public final void onComplete(Object result) {
		// Posted through the handler like the error dialog, so the wait indicator is hidden in the
		// same way on either outcome.
		activity.handler.post(new LoginHideProgressRunnable(this));
	}

}
