/*
 * Database transaction that stores a login with its password hash and user id unless that login is
 * already present; it passes true to the base constructor where the two checkers pass false.
 */
package pl.caltenex.ebooki.login;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import pl.caltenex.ebooki.database.DatabaseTransaction;

final class SaveOfflineUserTask extends DatabaseTransaction {

	final String login;
	final String passwordHash;
	final String userId;

	SaveOfflineUserTask(final Context context, final String login, final String passwordHash, final String userId) {
		super(context, true);
		this.login = login;
		this.passwordHash = passwordHash;
		this.userId = userId;
	}

	@Override public final void onTransaction(final SQLiteDatabase db) {
		final OfflineUserRecord record = new OfflineUserRecord(login, passwordHash, userId);
		record.saveIfAbsent(db);
	}
}
