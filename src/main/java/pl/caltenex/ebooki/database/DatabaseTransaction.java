/*
 * Wraps a subclass's database work in a single SQLite transaction: execute opens a writable or
 * readable database through DatabaseHelper depending on the writable flag, runs onTransaction,
 * marks the transaction successful only if that call returned normally, then ends the transaction
 * and closes the database.
 */
package pl.caltenex.ebooki.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import pl.caltenex.ebooki.BookUtils;

/**
 * Runs {@link #onTransaction(SQLiteDatabase)} inside a database transaction.
 */
public abstract class DatabaseTransaction {


    protected boolean writable;
    protected Context context;


    public DatabaseTransaction(Context context, boolean writable) {
        this.writable = writable;
        this.context = context.getApplicationContext();
    }



    public final void execute() {
        SQLiteDatabase db = null;
        DatabaseHelper helper = null;
        BookUtils.log("TransactionalDatabaseAction " + this);
        try {
            helper = new DatabaseHelper(context);
            if (writable) {
                db = helper.getWritableDatabase();
            } else {
                db = helper.getReadableDatabase();
            }
            db.beginTransaction();
            onTransaction(db);
            // If onTransaction throws, this line is skipped, so endTransaction rolls the work
            // back; the exception is only printed and never reaches the caller of execute.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (helper != null && db != null) {
                db.endTransaction();
                DatabaseHelper.closeDatabase(db);
            }
        }
    }

    public abstract void onTransaction(SQLiteDatabase db);

}
