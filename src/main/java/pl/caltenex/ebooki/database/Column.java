package pl.caltenex.ebooki.database;

/**
 * Representation of a table's column.
 */
public abstract class Column {
	
	private String name;
	
	/**
	 * The name is used verbatim in generated SQL, both in create table statements and queries.
	 */
	public Column(String name) {
		this.name = name;
	}
	
	public final String getName() {
		return name;
	}
	
	/**
	 * @return the SQL type for creating a table
	 */
	public abstract String getSqlType();
	
}
