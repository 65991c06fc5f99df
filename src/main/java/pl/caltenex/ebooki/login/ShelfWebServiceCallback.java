/*
 * Receives the shelf request for NewLoginActivity: a result is merged into the stored book list of
 * the current client login and saved, and the book shelf then replaces the login screen. Unlike
 * the per-account callbacks, every failure code shows an error dialog, and completion posts a task
 * that hides the wait indicator.
 */
package pl.caltenex.ebooki.login;

import java.io.IOException;
import java.util.Vector;

import pl.caltenex.ebooki.ProductionBookShelfActivity;
import pl.caltenex.ebooki.api.BookEntries;
import pl.caltenex.ebooki.api.WebServiceCallback;

final class ShelfWebServiceCallback implements WebServiceCallback {

	final NewLoginActivity	activity;

	ShelfWebServiceCallback(NewLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgress(long progress, long max) {
	}

	@Override
	public final void onResult(Object result, Object returnContext) throws IOException {
		// Merge the received books into the stored book list and open the
		// book shelf
		Vector authResponse = (Vector) result;
		BookEntries shelf = new BookEntries(activity.getApplicationContext());
		shelf.load(ProductionBookShelfActivity.getClientLogin(activity.getApplicationContext()));
		shelf.mergeInfos(authResponse);
		shelf.save(ProductionBookShelfActivity.getClientLogin(activity.getApplicationContext()));
		// The shelf opens only after save returns; an IOException from load or save leaves
		// onResult and skips opening it.
		activity.startActivityAndFinish(ProductionBookShelfActivity.class);
	}

	@Override
	public final void onFailure(String message, Object returnContext, long errorCode) {
		System.out.println("LoginActivity onWebServiceError errorCode:" + errorCode);
		activity.handler.post(new ShelfErrorDialogRunnable(this, message));
	}

	@Override
	public final void onComplete(Object result) {
		activity.handler.post(new ShelfHideProgressRunnable(this));
	}

}
