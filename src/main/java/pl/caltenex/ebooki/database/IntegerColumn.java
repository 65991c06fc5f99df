/*
 * Declares a named column with SQL type INTEGER for table creation.
 */
package pl.caltenex.ebooki.database;

public final class IntegerColumn extends Column {

	public IntegerColumn(String name) {
		super(name);
	}

	@Override
	public String getSqlType() {
		return "INTEGER";
	}

}
