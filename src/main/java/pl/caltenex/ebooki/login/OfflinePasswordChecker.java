/*
 * Database transaction that loads the stored hash for one login and compares it with a given hash;
 * isPasswordValid runs the transaction and returns the flag onTransaction left behind.
 */
package pl.caltenex.ebooki.login;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import pl.caltenex.ebooki.database.DatabaseTransaction;

final class OfflinePasswordChecker extends DatabaseTransaction {
	private boolean passwordValid = false;
	private String login;
	private String passwordHash;

	public OfflinePasswordChecker(final Context context, final String login, final String passwordHash) {
		super(context, false);
		this.login = login;
		this.passwordHash = passwordHash;
	}

	@Override public final void onTransaction(final SQLiteDatabase db) {
		final OfflineUserRecord record = new OfflineUserRecord(login, null, null);
		passwordValid = record.loadCredentials(db);
		if (passwordValid) {
			// Plain string equality, so the caller must pass a hash made the same way as the
			// stored one, as OfflineLogin does with sha256.
			passwordValid = record.getPasswordHash().equals(passwordHash);
		}
	}

	public final boolean isPasswordValid() {
		execute();
		return passwordValid;
	}
}
