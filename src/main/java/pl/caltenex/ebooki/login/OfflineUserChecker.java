/*
 * Database transaction that reports whether a row for the login exists in the offline user table;
 * isUserKnown executes it and returns the flag, which stays false until onTransaction sets it.
 */
package pl.caltenex.ebooki.login;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import pl.caltenex.ebooki.database.DatabaseTransaction;

final class OfflineUserChecker extends DatabaseTransaction {
	private boolean userFound = false;
	private String login;

	public OfflineUserChecker(final Context context, final String login) {
		super(context, false);
		this.login = login;
	}

	@Override public final void onTransaction(final SQLiteDatabase db) {
		final OfflineUserRecord record = new OfflineUserRecord(this.login, null, null);
		userFound = record.userExists(db);
	}

	public final boolean isUserKnown() {
		execute();
		return userFound;
	}
}
