/*
 * Declares a named column with SQL type text for table creation.
 */
package pl.caltenex.ebooki.database;

public final class StringColumn extends Column {

	public StringColumn(String name) {
		super(name);
	}

	@Override
	public String getSqlType() {
		return "text";
	}

}
