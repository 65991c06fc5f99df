/*
 * Names a table and holds its Column objects in creation order for DatabaseHelper.
 */
package pl.caltenex.ebooki.database;

import java.util.Vector;

public final class TableDefinition extends Vector {
	private String tableName;
	
	public TableDefinition(String tableName) {
		this.tableName = tableName;
	}
	
	
	public String getTableName() {
		return tableName;
	}
}
