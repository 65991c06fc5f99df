/*
 * Ends a sync. Whether the logout reply is a status or an IOException, it only logs it and touches
 * no dialog or BoxSync field.
 */
package pl.caltenex.ebooki.boxnet;

import java.io.IOException;

import pl.caltenex.ebooki.BookUtils;

final class LogoutListener implements com.box.androidlib.c.g {
	final BoxSync sync;

	LogoutListener(
			final BoxSync sync_) {
		super();
		sync = sync_;
	}

	public final void a(
			final IOException e) {
		e.printStackTrace();
		BookUtils
				.log("Exception while logging out of Box.net! " + e.getMessage());
	}

	public final void a(
			final String status) {
		BookUtils.log("Logged out of Box.net! " + status);

	}
}
