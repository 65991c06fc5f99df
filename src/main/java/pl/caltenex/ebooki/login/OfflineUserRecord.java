/*
 * Row of the offline_users table holding a login, a password hash and a user id. It builds its own
 * table definition and maps its fields to columns for DatabaseEntity. It also offers three
 * operations keyed by login: an existence check, an insert-if-absent and a credentials load that
 * fills the hash and user id in place.
 */
package pl.caltenex.ebooki.login;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import pl.caltenex.ebooki.database.DatabaseEntity;
import pl.caltenex.ebooki.database.IdColumn;
import pl.caltenex.ebooki.database.SelectQuery;
import pl.caltenex.ebooki.database.StringColumn;
import pl.caltenex.ebooki.database.TableDefinition;

public final class OfflineUserRecord extends DatabaseEntity {
	protected String login;
	protected String passwordHash;
	protected String userId;

	public OfflineUserRecord(final String login, final String passwordHash, final String userId) {
		this.login = login;
		this.passwordHash = passwordHash;
		this.userId = userId;
	}

	@Override public final void fillValues() {
		putString("login", login);
		// The passwordHash field goes into the column named password_md5, whatever hash the caller
		// supplied.
		putString("password_md5", passwordHash);
		putString("user_id", userId);
	}

	@Override public final String getTableName() {
		return "offline_users";
	}

	public static TableDefinition resetValues() {
		final TableDefinition definition = new TableDefinition("offline_users");
		definition.add(new IdColumn());
		definition.add(new StringColumn("login"));
		definition.add(new StringColumn("password_md5"));
		definition.add(new StringColumn("user_id"));
		return definition;
	}

	public final String getPasswordHash() {
		return passwordHash;
	}

	/**
	 * Keeps one row per login on this path: if the login is already stored, the new hash and user
	 * id are dropped rather than updated.
	 */
	public final void saveIfAbsent(SQLiteDatabase db) {
		if (!userExists(db)) {
			insert(db);
		}
	}

	public final boolean userExists(SQLiteDatabase db) {
		final Cursor cursor = db.rawQuery(SelectQuery.select("login").from("offline_users").where("login").equalsValue(login).toSql(), null);
		final boolean exists = cursor.getCount() > 0;
		cursor.close();
		return exists;
	}

	public final boolean loadCredentials(SQLiteDatabase db) {
		// The column order in the select fixes the cursor indexes read below, with 0 for
		// password_md5 and 1 for user_id; only the first matching row is read.
		final Cursor cursor = db.rawQuery(SelectQuery.select("password_md5", "user_id").from("offline_users").where("login").equalsValue(login).toSql(), null);
		boolean exists = false;
		if (cursor.moveToFirst()) {
			exists = true;

			passwordHash = cursor.getString(0);
			userId = cursor.getString(1);
		}
		cursor.close();
		return exists;
	}
}
