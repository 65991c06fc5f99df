/*
 * Database action that appends the stored notes newer than a given timestamp, for one user, login
 * and product, to a collection the caller passed in.
 */
package pl.caltenex.ebooki.notes;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import pl.caltenex.ebooki.database.DatabaseAction;

final class NotesSinceLoader extends DatabaseAction {

	@Override
	public void run(SQLiteDatabase db) {
		// Only notes whose timestamp is strictly greater than sinceTimestamp are copied.
		NoteCollection newNotes = new NoteCollection(db, userId, login, productCode, sinceTimestamp);
		for (Note n : (Iterable<Note>) newNotes) {
			notes.add(n);
		}
	}
	
	NotesSinceLoader(Context context, String userId, String login, String productCode, long sinceTimestamp, NoteCollection notes) {
		super(context);
		this.userId = userId;
		this.login = login;
		this.productCode = productCode;
		this.sinceTimestamp = sinceTimestamp;
		this.notes = notes;
	}
	
	final String userId;
	final NoteCollection notes;
	final String login;
	final String productCode;
	final long sinceTimestamp;

}
