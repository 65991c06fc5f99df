/*
 * Database action that loads the stored notes of one page for a user, login and product, and
 * appends them to a collection the caller passed in.
 */
package pl.caltenex.ebooki.notes;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Iterator;

import pl.caltenex.ebooki.database.DatabaseAction;

final class NotesByPageLoader extends DatabaseAction {

	@Override
	public void run(SQLiteDatabase db) {
		// The argument order here puts pageId before login and product, matching the page
		// constructor.
		NoteCollection newNotes = new NoteCollection(db, userId, pageId, login, productCode);
		Iterator<Note> iterator = newNotes.iterator();
		while (iterator.hasNext()) {
			notes.add(iterator.next());
		}
	}
	
	NotesByPageLoader(Context context, String userId, String pageId, String login, String productCode, NoteCollection notes) {
		super(context);
		this.userId = userId;
		this.pageId = pageId;
		this.login = login;
		this.productCode = productCode;
		this.notes = notes;
	}
	
	final String userId;
	final String pageId;
	final NoteCollection notes;
	final String login;
	final String productCode;
}
