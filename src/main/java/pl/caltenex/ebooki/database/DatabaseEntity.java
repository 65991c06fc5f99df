package pl.caltenex.ebooki.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import pl.caltenex.ebooki.BookUtils;

/**
 * Class providing generic functions and extra fields for an entity taken from the database.
 */
public abstract class DatabaseEntity {
	public static String ID_COLUMN="_id";
	
	/**
	 * Stays -1 until insert() succeeds or a subclass sets the id from a loaded row.
	 */
	private long id=-1;
	
	private ContentValues values = new ContentValues();
	
	
	public DatabaseEntity() {
	}
	
	public final void setId(long id) {
		this.id = id;
	}
	
	public final long getId() {
		return id;
	}
	
	private void resetValues() {
        values = new ContentValues();
	}
	
	/**
	 * Adds the given String value to the values map (this method takes care of NULL values).
	 * @param key the key
	 * @param value the value, may be NULL
	 */
	public final void putString(String key, String value) {
        // A null value is stored as SQL NULL instead of being skipped, so the column is written
        // explicitly.
        if (value == null) {
            values.putNull(key);
        } else {
            values.put(key, value);
        }
    }
    
	/**
	 * Adds the given Double value to the values map (this method takes care of NULL values).
	 * @param key the key
	 * @param value the value, may be NULL
	 */
    public final void putDouble(String key, Double value) {
        if (value == null) {
            values.putNull(key);
        } else {
            values.put(key, value);
        }
    }
    
    /**
     * Adds the given Long value to the values map (this method takes care of NULL values).
	 * @param key the key
	 * @param value the value, may be NULL
     */
	public final void putLong(String key, Long value) {
        if (value == null) {
            values.putNull(key);
        } else {
            values.put(key, value);
        }
    }
    
	/**
	 * Adds the given Boolean value to the values map (this method takes care of NULL values).
	 * @param key the key
	 * @param value the value, may be NULL
	 */
    public final void putBoolean(String key, Boolean value) {
        if (value == null) {
            values.putNull(key);
        } else {
            values.put(key, value);
        }
    }
    
    /**
     * Returns the new row id, or Long.MIN_VALUE when opening the database or inserting fails,
     * since errors are only printed.
     */
    public final long save(Context context) {
    	
	    SQLiteDatabase db = null;
		
		long insertedRow = Long.MIN_VALUE;
		DatabaseHelper dbHelper = null;
		try {
			dbHelper = new DatabaseHelper(context);
			db = dbHelper.getWritableDatabase();
			insertedRow = insert(db);
		} catch (Exception e) {
			e.printStackTrace();
			
		} finally {
			// db may be null if opening failed; closeDatabase ignores null and never closes the
			// shared database.
			if (dbHelper != null) {
				DatabaseHelper.closeDatabase(db);
			}
		}
		return insertedRow;
    }

    public final void update(Context context) {
    	
	   SQLiteDatabase db = null;
		
		DatabaseHelper dbHelper = null;
		try {
			dbHelper = new DatabaseHelper(context);
			db = dbHelper.getWritableDatabase();
			updateRow(db);
		} catch (Exception e) {
			e.printStackTrace();
			
		} finally {
			if (dbHelper != null) {
				DatabaseHelper.closeDatabase(db);
			}
		}
    }
    
	/**
	 * Inserts a new dao based on the values map and returns the row ID.
	 * An undeclared {@link Exception} is thrown when the insert fails.
	 * @param db the database
	 * @return the row ID
	 */
	public final long insert(SQLiteDatabase db) {
		// Values are rebuilt on every write so keys from an earlier fillValues() call cannot leak
		// into this row.
		resetValues();
		fillValues();
		long rowId = db.insert(getTableName(), null, values);
		
		if (rowId == -1) {
			// Thrown unchecked so callers need no throws clause; save() and EntityList callers see
			// it as a runtime failure.
			throw DatabaseEntity.<RuntimeException>asUnchecked(new Exception("Error while inserting the values!"));
		} else {
			this.id = rowId;
		}
		return rowId;
	}

	/**
	 * Updates the whole row.
	 * @param db the database
	 * @return the number of rows updated
	 */
	public final int updateRow(SQLiteDatabase db) {
		resetValues();
		fillValues();
    	// With id still -1 no row matches, and 0 is returned.
    	int i = db.update(getTableName(), values, "_id=" + id, null);
    	BookUtils.log("Dao update " + i + "  name " + this);
		return i;
	}

	/**
	 * Fill the <code>values</code> instance variable with all the object's values.
	 */
	public abstract void fillValues();
	
	/**
	 * @return the table name of DAO instances
	 */	
	public abstract String getTableName();

	/** Lets a checked exception propagate without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException asUnchecked(Throwable thrown) throws T {
		// Erasure makes this cast unchecked, so the original exception is thrown unchanged while
		// the compiler treats it as T.
		throw (T) thrown;
	}
}
