/*
 * Database entity recording the last notes update timestamp for one login. The login is kept in
 * the user_id column, and the cursor constructor reads columns in the order resetValues defines.
 */
package pl.caltenex.ebooki.notes;

import android.database.Cursor;

import pl.caltenex.ebooki.database.DatabaseEntity;
import pl.caltenex.ebooki.database.IdColumn;
import pl.caltenex.ebooki.database.IntegerColumn;
import pl.caltenex.ebooki.database.StringColumn;
import pl.caltenex.ebooki.database.TableDefinition;

public final class UpdateInfo extends DatabaseEntity {

	public static TableDefinition resetValues() {
		TableDefinition uiTable = new TableDefinition("update_info");
		uiTable.add(new IdColumn());
		uiTable.add(new StringColumn("user_id"));
		uiTable.add(new IntegerColumn("timestamp"));
		return uiTable;
	}

	/**
	 * Index 0 is the row id, index 1 holds the login and index 2 holds the timestamp.
	 */
	public UpdateInfo(Cursor cursor) {
		this.setId(cursor.getLong(0)); // id
		this.login = cursor.getString(1); //user_id
		this.timestamp = cursor.getLong(2);
	}

	public UpdateInfo() { };
	
	@Override
	public final void fillValues() {
		// The row id is not written here; whether a save inserts or updates depends on the
		// DatabaseEntity call used.
		this.putString("user_id", login);
		this.putLong("timestamp", timestamp);
	}
	
	@Override
	public final String getTableName() {
		return TABLE_NAME;
	}
	
	public final void setLogin(String loginName){
		this.login = loginName;
	}
	
	public final long getTimestamp() {
		return timestamp;
	}
	
	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	private long timestamp;
	private String login;
	private static final String TABLE_NAME = "update_info";
}
