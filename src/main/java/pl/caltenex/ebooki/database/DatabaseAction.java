package pl.caltenex.ebooki.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import pl.caltenex.ebooki.BookUtils;

/**
 * This class takes care of {@link DatabaseHelper} creation and of opening and closing database connections. Also performs the call to
 * the <code>run(SQLiteDatabase)</code> implementation.
 */
public abstract class DatabaseAction {
	private final Context ctx;

	public DatabaseAction(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * Opens the database and calls run(). Call it once the subclass has set its fields.
	 */
	public final void execute() {
		BookUtils.log("DatabaseAction " + this);
		SQLiteDatabase db = null;
		DatabaseHelper dbHelper = null;
		try {
			dbHelper = new DatabaseHelper(ctx);
			db = dbHelper.getReadableDatabase();
			// Exceptions from run() are printed and swallowed; execute always completes.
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
