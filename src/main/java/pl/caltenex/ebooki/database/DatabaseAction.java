package pl.caltenex.ebooki.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import pl.caltenex.ebooki.BookUtils;

/**
 * This class takes care of {@link DatabaseHelper} creation and of opening and closing database connections. Also performs the call to
 * the <code>run(SQLiteDatabase)</code> implementation.
 */
public abstract class DatabaseAction {
	/**
	 * All work happens in the constructor. run() executes before any subclass field initializers
	 * or constructor body, so it must not rely on them.
	 */
	public DatabaseAction(Context ctx) {
		BookUtils.log("DatabaseAction " + this);
		SQLiteDatabase db = null;
		DatabaseHelper dbHelper = null;
		try {
			dbHelper = new DatabaseHelper(ctx);
			db = dbHelper.getReadableDatabase();
			// Exceptions from run() are printed and swallowed; the constructor always completes.
			run(db);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dbHelper != null) {
				DatabaseHelper.closeDatabase(db);
			}
		}
	}


	/**
	 * Implement this method to perform actions with the given database.
	 * @param db the database
	 */
	public abstract void run(SQLiteDatabase db);
}
