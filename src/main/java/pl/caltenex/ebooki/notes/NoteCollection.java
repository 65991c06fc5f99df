/*
 * Holds a list of notes and loads, merges and exports them. The JSON constructor takes notes from
 * a server response, merges them into the notes stored for the same user, login and product,
 * rewrites the stored set, and records the response's update timestamp per login. The database
 * constructors run inside the loader classes, which copy their rows into a collection created by
 * the static load methods. After a merge, activeCount, deletedCount and pageIds on the incoming
 * collection describe what changed.
 */
package pl.caltenex.ebooki.notes;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import pl.caltenex.ebooki.PageSelectionActivity;
import pl.caltenex.ebooki.database.EntityList;

// TODO Logowanie.
public final class NoteCollection extends EntityList {
	public NoteCollection() {
		this.pageIds = new HashSet<String>();
	}	
	
	/**
	 * Keeps only notes whose page PageSelectionActivity.hasPage accepts, and tracks the largest
	 * timestamp among them.
	 */
	public NoteCollection(Context context, String userId,
			String currentLogin, String currentProductCode, JSONObject objectModel) throws JSONException {
		this.pageIds = new HashSet<String>();

		long lastUpdateTimestamp = 0;
		final JSONArray notesNode = objectModel.getJSONArray("notes");
		for (int i = 0; i < notesNode.length(); ++i) {
			final JSONObject noteNode = notesNode.getJSONObject(i);

			Note tmpNote = new Note(noteNode, currentLogin, currentProductCode);

			if(PageSelectionActivity.hasPage(tmpNote.getPageId())) {
				this.add(tmpNote);
				lastUpdateTimestamp = Math.max(lastUpdateTimestamp, noteNode.getLong("note_timestamp"));
			}
		}
		
		NoteCollection oldNotes = NoteCollection.loadForProduct(context, userId, currentLogin, currentProductCode);
		// Merges this collection into the stored notes. Matches are removed from this collection,
		// so afterwards it holds only the notes whose server id was not found in storage.
		oldNotes.mergeWith(context, this, currentLogin, currentProductCode);
		// The server's notes_timestamp is preferred. Otherwise the largest kept note timestamp is
		// saved, but only if it is positive.
		if (objectModel.has("notes_timestamp")) {
			saveUpdateTimestamp(context, objectModel.getLong("notes_timestamp"), currentLogin);
		} else if (lastUpdateTimestamp > 0) {
			saveUpdateTimestamp(context, lastUpdateTimestamp, currentLogin);
		}
	}
	
	protected NoteCollection(SQLiteDatabase db, String userId, String currentLogin, String currentProductCode) {
		this.pageIds = new HashSet<String>();

		try {
			Cursor cursor = null;
			try {
				cursor = db.rawQuery("select * from " + Note.resetValues().getTableName() + " " +
						"WHERE user_id = ? AND product_code = ? AND " +
						                "login = ?",
						new String[] { String.valueOf(userId), String.valueOf(currentProductCode), String.valueOf(currentLogin) });

				// An empty result is turned into an exception, which sneakyThrow passes out of the
				// constructor unchecked.
				if(cursor.getCount() > 0){
					cursor.moveToFirst();
				}
				else{
					throw new Exception("No Notes exists!");
				}

				// Adds each row from first to last, stopping after the row for which isLast is
				// true.
				while (true) {
					this.add(new Note(cursor));
					if (cursor.isLast()) {
						return;
					}
					cursor.moveToNext();
				}
			} finally {
				// Close failures are ignored, including when rawQuery threw and cursor is still
				// null.
				try { cursor.close(); } catch (Exception e2) { }
			}
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}
	
	protected NoteCollection(SQLiteDatabase db, String userId, String currentLogin, String currentProductCode, long startTimestamp) {
		this.pageIds = new HashSet<String>();

		try {
			Cursor cursor = null;
			try {
				// startTimestamp goes into the SQL text as a decimal number. The comparison is
				// strict, so a note stamped exactly startTimestamp is not returned.
				cursor = db.rawQuery("select * from " + Note.resetValues().getTableName() + " " +
						"WHERE user_id = ? AND product_code = ? AND " +
						"login = ? AND note_timestamp > " +
						Long.toString(startTimestamp),
						new String[] { String.valueOf(userId), String.valueOf(currentProductCode), String.valueOf(currentLogin) });

				if(cursor.getCount() > 0){
					cursor.moveToFirst();
				}
				else{
					throw new Exception("No Notes exists!");
				}

				while (true) {
					this.add(new Note(cursor));
					if (cursor.isLast()) {
						return;
					}
					cursor.moveToNext();
				}
			} finally {
				try { cursor.close(); } catch (Exception e2) { }
			}
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
		
	}
	
	/**
	 * The same query as the product constructor, also filtered by page_id.
	 */
	protected NoteCollection(SQLiteDatabase db, String userId, String pageId, String currentLogin, String currentProductCode) {
		this.pageIds = new HashSet<String>();

		try {
			Cursor cursor = null;
			try {
				cursor = db.rawQuery("select * from " + Note.resetValues().getTableName() + " where user_id = ? and page_id = ? AND product_code = ? AND login = ?",
						new String[] { String.valueOf(userId), String.valueOf(pageId), String.valueOf(currentProductCode), String.valueOf(currentLogin) });

				if(cursor.getCount() > 0){
					cursor.moveToFirst();
				}
				else{
					throw new Exception("No Note with given groupIds, userId and pageId exists!    " + userId + "    " + pageId);
				}

				while (true) {
					this.add(new Note(cursor));
					if (cursor.isLast()) {
						return;
					}
					cursor.moveToNext();
				}

			} finally {
				try { cursor.close(); } catch (Exception e2) { }
			}
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}
	
	/**
	 * The loader fills newCollection when it is executed, so the loader object itself is not kept.
	 */
	public static NoteCollection loadForPage(Context context, String userId, String pageId, String currentLogin, String currentProductCode) {

		NoteCollection newCollection = new NoteCollection();
		(new NotesByPageLoader(context, userId, pageId, currentLogin, currentProductCode, newCollection)).execute();
		return newCollection;
	}
	
	public static NoteCollection loadForProduct(Context context, String userId, String currentLogin, String currentProductCode) {
		NoteCollection newCollection = new NoteCollection();
		(new NotesByLoginLoader(context, userId, currentLogin, currentProductCode, newCollection)).execute();
		return newCollection;
	}

	public static NoteCollection loadSince(Context context, String userId, String currentLogin, String currentProductCode, long startTimestamp) {
		NoteCollection newCollection = new NoteCollection();
		(new NotesSinceLoader(context, userId, currentLogin, currentProductCode, startTimestamp, newCollection)).execute();
		return newCollection;
	}
	
	/**
	 * Writes only the note fields; author names, product code and login are left out. A null
	 * server id goes to put as null.
	 */
	public final JSONArray toJson() throws JSONException {
		JSONArray notesNode = new JSONArray();
		
		Iterator<Note> i = this.iterator();
		while (i.hasNext()) {
			final Note n = i.next();
			JSONObject noteNode = new JSONObject();
			noteNode.put("id", n.getId2());
			noteNode.put("group_id", n.getGroupId());
			noteNode.put("user_id", n.getUserId());
			noteNode.put("task_id", n.getTaskId());
			noteNode.put("page_id", n.getPageId());
			noteNode.put("position_x", n.getPositionX());
			noteNode.put("position_y", n.getPositionY());
			noteNode.put("note", n.getText());
			noteNode.put("note_timestamp", n.getTimestamp());
			noteNode.put("deleted", n.isDeleted());
			notesNode.put(noteNode);
		}
		
		return notesNode;
	}
	
	/**
	 * Returns 0 when no update info was loaded for the login.
	 */
	public static long getLastUpdate(Context context, String login) {
		UpdateInfo info = loadUpdateInfo(context, login);
		return info != null ? info.getTimestamp() : 0;
	}

	private static UpdateInfo loadUpdateInfo(Context context, String login) {
		UpdateInfo[] result = new UpdateInfo[1];
		(new UpdateInfoLoader(context, login, result)).execute();
		// Reads the slot after execute returns; it stays null if the loader did not fill it.
		return result[0];
	}

	/**
	 * Updates the login's existing row, or inserts a new one when none was loaded.
	 */
	private static void saveUpdateTimestamp(Context context, long timestamp, String login) {
		UpdateInfo ui = loadUpdateInfo(context, login);
		
		if (ui != null) {
			ui.setTimestamp(timestamp);
			ui.update(context);
		} else {
			ui = new UpdateInfo();
			ui.setTimestamp(timestamp);
			ui.setLogin(login);
			ui.save(context);
		}
	}

	/**
	 * For each stored note with a server id, copies in every incoming note with the same id and
	 * removes it from the incoming list. Unmatched incoming notes are then appended. Deleted notes
	 * and notes with server id 0 are dropped, and NotesReloader rewrites the stored rows for this
	 * login and product.
	 */
	private void mergeWith(Context context, NoteCollection newNotes, String currentLogin, String currentProductCode) {

		for (Note n : (Iterable<Note>) this) {
			Integer id = n.getId2();
			if (id != null) {

				// The loop runs backward so that remove(i) does not shift indexes still to be
				// visited. If two incoming notes share an id, the one at the lower index is copied
				// last and wins.
				for (int i = newNotes.size() - 1; i >= 0; --i) {
					Note nn = (Note) newNotes.elementAt(i);
					if (id.equals(nn.getId2())) {
						n.copyFrom(nn);
						newNotes.remove(i);
						if (nn.isDeleted()) {
							newNotes.deletedCount++;
						} else {
							newNotes.activeCount++;
						}
						newNotes.pageIds.add(n.getPageId());
					}
				}
			}
		}

		Iterator<Note> iterator = newNotes.iterator();
		while (iterator.hasNext()) {
			Note note = iterator.next();
			this.add(note);
			// Each unmatched incoming note is counted as active, whatever its deleted flag.
			newNotes.activeCount++;
			newNotes.pageIds.add(note.getPageId());
		}
		
		// The loop runs backward for the same reason as above.
		for (int i = size() - 1; i >= 0; --i) {
			Note note = (Note) this.get(i);
			if (note.isDeleted() || Integer.valueOf(0).equals(note.getId2())) {
				this.remove(i);
			}
		}
		
		(new NotesReloader(this, context, currentLogin, currentProductCode)).execute();
	}
	
	public final int getActiveCount() {
		return activeCount;
	}
	
	public final int getDeletedCount() {
		return deletedCount;
	}
	
	public final Set getPageIds() {
		return pageIds;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
	private int activeCount;
	private int deletedCount;
	private Set pageIds;
}
