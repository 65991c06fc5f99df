/*
 * Opens the SQLite file mbook.db at schema version 5 and builds its tables from the
 * TableDefinition objects in the static tables vector. onCreate turns each definition into one
 * create table statement, and onUpgrade drops every listed table and calls onCreate, so any
 * version change discards stored rows. Callers create a helper per operation, take a database from
 * it and pass that to closeDatabase; when sharedDatabase is non-null both getters return it and
 * closeDatabase leaves it open.
 */
package pl.caltenex.ebooki.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;

import java.util.Iterator;
import java.util.Vector;

import pl.caltenex.ebooki.BookUtils;
import pl.caltenex.ebooki.login.OfflineUserRecord;
import pl.caltenex.ebooki.notes.Note;
import pl.caltenex.ebooki.notes.UpdateInfo;

public final class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Every element must be a TableDefinition, because onCreate and onUpgrade cast each one; a
	 * table added here also joins the drop-and-recreate cycle.
	 */
	public static Vector tables;
	
	static {
		tables = new Vector();
		tables.add(Note.resetValues());
		tables.add(UpdateInfo.resetValues());
		tables.add(OfflineUserRecord.resetValues());
		tables.add(TaskCounters.tableSchema());
	}

	/** database shared across threads; when set, it is never closed */
	private static SQLiteDatabase sharedDatabase = null;
	private static Handler handler = null;
	private Object lock = new Object();

	public DatabaseHelper(Context context) {
		// Raising this version number makes SQLiteOpenHelper call onUpgrade on the next open,
		// wiping every listed table.
		super(context, "mbook.db", null, 5);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		for (Iterator iter = tables.iterator(); iter.hasNext(); ) {
			TableDefinition td = (TableDefinition)iter.next();
			StringBuffer sb = new StringBuffer();
			sb.append("create table ");
			sb.append(td.getTableName());
			sb.append("(");
			// The separator goes only between columns; for task_counters this yields create table
			// task_counters(_id integer primary key autoincrement, user_id text, ..., reset_count
			// INTEGER);.
			for (int i = 0; i < td.size(); i++) {
				Column col = (Column)td.elementAt(i);
				sb.append(col.getName());
				sb.append(" ");
				sb.append(col.getSqlType());
				if (i < td.size()-1) {
					sb.append(", ");
				}
			}
			sb.append(");");

			String sql = sb.toString();
			BookUtils.log("Will try to create table:" + sql);
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		BookUtils.log("Upgrading database from version "
				+ oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		for (Iterator iter = tables.iterator(); iter.hasNext(); ) {
			TableDefinition table = (TableDefinition)iter.next();
			db.execSQL("DROP TABLE IF EXISTS " + table.getTableName());
		}
		onCreate(db);
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		SQLiteDatabase db = sharedDatabase;
		if (sharedDatabase == null) {
			db = super.getReadableDatabase();
		}
		BookUtils.log("getReadableDatabase:" + db + " thread:" + Thread.currentThread());
		return db;
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = sharedDatabase;
		if (sharedDatabase == null) {
			db = super.getWritableDatabase();
		}
		BookUtils.log("getWritableDatabase:" + db + " thread:" + Thread.currentThread());
		return db;
	}

	public static void closeDatabase(SQLiteDatabase db) {
		if (sharedDatabase == null && db != null) {
			BookUtils.log("closing database:" + db + " thread:" + Thread.currentThread());
			db.close();
		}
	}

}
