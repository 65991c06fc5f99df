/*
 * Database action that reads the update-info row for a login and places it in the first slot of an
 * array the caller owns, so the caller can read the result after execute.
 */
package pl.caltenex.ebooki.notes;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import pl.caltenex.ebooki.database.DatabaseAction;

final class UpdateInfoLoader extends DatabaseAction {
	@Override
	public void run(SQLiteDatabase db) {
		UpdateInfo newUpdateInfo = null;
		try {
            Cursor cursor = null;
			try {
				cursor = db.rawQuery("select * from " + UpdateInfo.resetValues().getTableName() + " " +
                            "where user_id = ?", new String[] { String.valueOf(login) });

                // Only the first row is used if several rows share the login.
                if(cursor.getCount() > 0){
                    cursor.moveToFirst();
                }
                else{
                    // With no row for the login, run throws instead of storing a result, so
                    // result[0] keeps its old value, which is null for a fresh array.
                    throw new Exception("No lastUpdateTimeStamp exists for currentLogin! " + login);
                }

				newUpdateInfo = new UpdateInfo(cursor);
			} finally {
				// Close failures are ignored, including when rawQuery threw and cursor is still
				// null.
				try { cursor.close(); } catch (Exception e2) { }
			}
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
		result[0] = newUpdateInfo;
	}
	
	UpdateInfoLoader(Context context, String login, UpdateInfo[] result) {
		super(context);
		this.login = login;
		this.result = result;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
	final String login;
	final UpdateInfo[] result;
}
