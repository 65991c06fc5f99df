/*
 * Declares the _id column as an autoincrementing integer primary key.
 */
package pl.caltenex.ebooki.database;

public final class IdColumn extends Column {

	public IdColumn() {
		super("_id");
	}

	@Override
	public String getSqlType() {
		return "integer primary key autoincrement";
	}

}
