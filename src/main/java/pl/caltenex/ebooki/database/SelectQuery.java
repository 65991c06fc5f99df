package pl.caltenex.ebooki.database;

/**
 * Utility for creating <code>SELECT</code> queries.
 */
public final class SelectQuery {
	private String sql;
	
	/**
	 * select("a", "b") produces "SELECT a, b". Column names are appended unquoted.
	 */
	private SelectQuery(String sql, String... columns) {
		this.sql = sql;
		for (int i = 0; i < columns.length; i++) {
			if (i > 0) {
				this.sql += ",";
			}
			
			this.sql += " ";
			this.sql += columns[i];
		}
	}

	public SelectQuery from(String table) {
		sql += " FROM ";
		sql += table;
		return this;
	}

	/**
	 * Column names are appended raw; only values passed to equalsValue are escaped.
	 */
	public SelectQuery where(String column) {
		sql += " WHERE ";
		sql += column;
		
		return this;
	}

	/**
	 * Appends an <code>AND</code> condition on the given column.
	 */
	public SelectQuery and(String column) {
		sql += " AND ";
		sql += column;
		
		return this;
	}
	
	/**
	 * A null value is appended as the text null, giving ='null', which matches that string rather
	 * than SQL NULL.
	 */
	public SelectQuery equalsValue(String value) {
		sql += "='";
		// Double single quotes so the value cannot end the literal
		sql += value == null ? null : value.replace("'", "''");
		sql += "'";
		
		return this;	
	}	
	
	public String toSql() {
		return sql;
	}
	
	public static SelectQuery select(String... columns) {
		return new SelectQuery("SELECT", columns);
	}
}
