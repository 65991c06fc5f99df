/*
 * Stores time spent in milliseconds and a reset count per user, product code and task id in
 * task_counters. tableSchema supplies the definition DatabaseHelper creates, fillValues writes the
 * fields under the same column names for the inherited insert and update, and load fills id and
 * counters from the first row matching all three keys. saveRow depends on that id, so load is
 * called before it.
 */
package pl.caltenex.ebooki.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class TaskCounters extends DatabaseEntity {

	protected String userId;
	protected String productCode;
	protected String taskId;
	
	protected long millisecondsSpent;
	protected long resetCount;
	
	public TaskCounters(String userId, String productCode, String taskId) {
		this.userId = userId;
		this.productCode = productCode;
		this.taskId = taskId;
	}
	
	@Override
	public void fillValues() {
		putString("user_id", userId);
		putString("product_code", productCode);
		putString("task_id", taskId);
		
		putLong("milliseconds_spent", millisecondsSpent);
		putLong("reset_count", resetCount);
	}
	
	@Override
	public String getTableName() {
		return "task_counters";
	}

	public static TableDefinition tableSchema() {
		TableDefinition table = new TableDefinition("task_counters");
			
		table.add(new IdColumn());
		table.add(new StringColumn("user_id"));
		table.add(new StringColumn("product_code"));
		table.add(new StringColumn("task_id"));
		table.add(new IntegerColumn("milliseconds_spent"));
		table.add(new IntegerColumn("reset_count"));
		
		return table;
	}

	public long getMillisecondsSpent() {
		return millisecondsSpent;
	}

	public void setMillisecondsSpent(long millisecondsSpent) {
		this.millisecondsSpent = millisecondsSpent;
	}

	public long getResetCount() {
		return resetCount;
	}

	public void setResetCount(long resetCount) {
		this.resetCount = resetCount;
	}

	public void saveRow(SQLiteDatabase db) {
		// With id still -1 the update matches no row that insert created and returns 0, so insert
		// adds the row and stores its new id.
		if (this.updateRow(db) == 0) {
			this.insert(db);
		}
	}

	public boolean load(SQLiteDatabase db) {
		
		boolean result = false;
		Cursor rows;
		SelectQuery query = SelectQuery.select(ID_COLUMN,"milliseconds_spent", "reset_count")
			.from("task_counters")
			.where("user_id").equalsValue(userId)
			.and("product_code").equalsValue(productCode)
			.and("task_id").equalsValue(taskId);
		
		rows = db.rawQuery(query.toSql(), null) ;

		if (rows.moveToFirst()) {
			// Indexes 0 to 2 follow the select order _id, milliseconds_spent, reset_count, and
			// only the first matching row is read.
			setId(rows.getLong(0));
			millisecondsSpent = rows.getLong(1);
			resetCount = rows.getLong(2);
			
			result = true;
		} 
		rows.close();
		
		return result;
	}	
	
	
	
}
