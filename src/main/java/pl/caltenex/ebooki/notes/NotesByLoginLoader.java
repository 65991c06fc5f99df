/*
 * Database action that loads the notes stored for one user, login and product, and adds them to a
 * collection the caller already holds.
 */
package pl.caltenex.ebooki.notes;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Iterator;

import pl.caltenex.ebooki.database.DatabaseAction;

final class NotesByLoginLoader extends DatabaseAction {
	@Override
	public void run(SQLiteDatabase db) {
		NoteCollection newNotes = new NoteCollection(db, userId, login, productCode);
		Iterator<Note> iterator = newNotes.iterator();
		while (iterator.hasNext()) {
			// The notes are copied into the shared collection because the query result is a
			// separate collection.
			notes.add(iterator.next());
		}
	}
	
	NotesByLoginLoader(Context context, String userId, String login, String productCode, NoteCollection notes) {
		super(context);
		this.userId = userId;
		this.login = login;
		this.productCode = productCode;
		this.notes = notes;
	}
	
	final String userId;
	final NoteCollection notes;
	final String login;
	final String productCode;
}
