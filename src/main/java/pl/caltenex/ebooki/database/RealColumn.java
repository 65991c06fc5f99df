/*
 * Declares a named column with SQL type REAL for table creation.
 */
package pl.caltenex.ebooki.database;

public final class RealColumn extends Column {

	public RealColumn(String name) {
		super(name);
	}

	@Override
	public String getSqlType() {
		return "REAL";
	}

}
