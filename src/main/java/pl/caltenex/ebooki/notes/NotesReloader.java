/*
 * Transaction that replaces every stored note for one login and product with the notes of a given
 * collection.
 */
package pl.caltenex.ebooki.notes;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import pl.caltenex.ebooki.database.DatabaseTransaction;

final class NotesReloader extends DatabaseTransaction {

	NotesReloader(NoteCollection notes, Context context, String currentLogin, String currentProductCode) {
		super(context, true);
		this.notes = notes;
		this.login = currentLogin;
		this.productCode = currentProductCode;
	}

	@Override
	public void onTransaction(SQLiteDatabase db) {
		// Deleting first means notes absent from the collection disappear from storage, and saved
		// ones are not duplicated.
		db.delete(Note.resetValues().getTableName(), "login = ? AND product_code = ?",
				new String[] { String.valueOf(login), String.valueOf(productCode) });
		notes.saveAll(db);
	}
	
	final NoteCollection notes;
	final String login;
	final String productCode;
}
