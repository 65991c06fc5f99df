package pl.caltenex.ebooki.database;

import android.database.sqlite.SQLiteDatabase;

import java.util.Iterator;
import java.util.Vector;

public abstract class EntityList extends Vector {

	/**
	 * Saves the whole list into db.
	 * @param db the database
	 */
	public final void saveAll(SQLiteDatabase db) {
		// Inserts one by one; the first failure throws and stops, leaving earlier rows in place.
		for (Iterator iter = this.iterator(); iter.hasNext(); ) {
			DatabaseEntity entity = (DatabaseEntity)iter.next();
			entity.insert(db);
		}
	}
}
