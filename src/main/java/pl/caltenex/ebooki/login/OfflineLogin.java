/*
 * Static entry points for the local login store. Checking a password hashes the clear text with
 * WebServiceRequest.sha256 and compares it with the stored hash, and checking a user looks the
 * login up. Saving runs SaveOfflineUserTask with a hash the caller has already computed.
 */
package pl.caltenex.ebooki.login;

import android.content.Context;

import pl.caltenex.ebooki.api.WebServiceRequest;

public final class OfflineLogin {

	public static boolean checkOfflinePassword(final Context context, final String login, final String clearPassword) {
		final String crypted = WebServiceRequest.sha256(clearPassword);
		return new OfflinePasswordChecker(context, login, crypted).isPasswordValid();
	}

 	public static boolean hasOfflineUser(final Context context, final String login) {
 		return new OfflineUserChecker(context, login).isUserKnown();
	}

	public static void saveOfflineUser(final Context context, final String login, final String passwordHash, final String userId) {
		new SaveOfflineUserTask(context, login, passwordHash, userId).execute();
	}
}
