/*
 * Models a note placed at an x/y position on a book page, with its text, timestamp, deleted flag,
 * author names, product code and login. A note is built from arguments, from a server JSON object
 * or from a database cursor. resetValues defines the table columns in the order the cursor
 * constructor reads them, and fillValues writes the fields back for DatabaseEntity to store. A
 * note carries two ids: the row id from getId and setId, and the Integer id field read from JSON
 * "id" and returned by getId2.
 */
package pl.caltenex.ebooki.notes;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

import pl.caltenex.ebooki.database.DatabaseEntity;
import pl.caltenex.ebooki.database.IdColumn;
import pl.caltenex.ebooki.database.IntegerColumn;
import pl.caltenex.ebooki.database.RealColumn;
import pl.caltenex.ebooki.database.StringColumn;
import pl.caltenex.ebooki.database.TableDefinition;
import pl.caltenex.ebooki.database.TextColumn;

public final class Note extends DatabaseEntity {


	/**
	 * A locally created note has no group, task or server id and is not deleted. It stores one
	 * more than the given timestamp; for example, 1000 becomes 1001.
	 */
	public Note(String userId, String pageId, double x, double y,
				String text, long timestamp, String userName,
				String userSurname, String productCode, String login) {
		super();

		this.groupId = null;
		this.userId = userId;
		this.taskId = null;
		this.pageId = pageId;
		this.positionX = x;
		this.positionY = y;
		this.text = text;
		this.timestamp = timestamp + 1;
		this.deleted = false;
		this.userName = userName;
		this.userSurname = userSurname;
		this.productCode = productCode;
		this.login = login;
	}

	public Note(JSONObject objectModel, String currentLogin, String currentProductCode) throws JSONException {

		try{
			// A missing or non-integer "id" leaves the server id null, because the exception is
			// swallowed.
			this.id = objectModel.getInt("id");
		}catch (Exception e){}

		// group_id, user_id, page_id and note_timestamp are required and throw JSONException when
		// absent. productCode and login come from the arguments, not from the JSON.
		this.groupId = objectModel.getString("group_id");
		this.userId = objectModel.getString("user_id");
		this.taskId = objectModel.optString("task_id", null);
		this.pageId = objectModel.getString("page_id");
		this.positionX = objectModel.optDouble("position_x", 0);
		this.positionY = objectModel.optDouble("position_y", 0);
		this.text = objectModel.optString("note", null);
		this.timestamp = objectModel.getLong("note_timestamp");
		// deleted is true only when the key exists and holds true.
		this.deleted = objectModel.has("deleted") && objectModel.getBoolean("deleted");
		this.userName = objectModel.optString("user_name", null);
		this.userSurname = objectModel.optString("user_surname", null);
		this.productCode = currentProductCode;
		this.login = currentLogin;
	}

	/**
	 * Copies every field, including the server id, but not the row id from getId. The target
	 * therefore keeps its own database row.
	 */
	public final void copyFrom(Note other) {
		this.groupId = other.groupId;
		this.userId = other.userId;
		this.taskId = other.taskId;
		this.pageId = other.pageId;
		this.positionX = other.positionX;
		this.positionY = other.positionY;
		this.text = other.text;
		this.timestamp = other.timestamp;
		this.deleted = other.deleted;
		this.userName = other.userName;
		this.userSurname = other.userSurname;
		this.id = other.id;
		this.productCode = other.productCode;
		this.login = other.login;
	}
	
	/**
	 * The cursor indexes must match the column order in resetValues: index 0 is the row id and
	 * index 12 is the server id.
	 */
	public Note(Cursor cursor) {
		this.setId(cursor.getLong(0)); //id
		this.groupId = cursor.getString(1);
		this.userId = cursor.getString(2);
		this.taskId = cursor.getString(3);
		this.pageId = cursor.getString(4);
		this.positionX = cursor.getDouble(5);
		this.positionY = cursor.getDouble(6);
		this.text = cursor.getString(7);
		this.timestamp = cursor.getLong(8);
		// Only the value 1 counts as deleted.
		this.deleted = cursor.getInt(9) == 1;
		this.userName = cursor.getString(10);
		this.userSurname = cursor.getString(11);
		this.id = cursor.getInt(12);
		this.productCode = cursor.getString(13);
		this.login = cursor.getString(14);

	}
	
	/**
	 * Each call builds a new table definition. Its column order fixes the cursor indexes used by
	 * the cursor constructor.
	 */
	public static TableDefinition resetValues() {
		TableDefinition noteTable = new TableDefinition("notes");
		noteTable.add(new IdColumn());
		noteTable.add(new StringColumn("group_id"));
		noteTable.add(new StringColumn("user_id"));
		noteTable.add(new StringColumn("task_id"));
		noteTable.add(new StringColumn("page_id"));
		noteTable.add(new RealColumn("position_x"));
		noteTable.add(new RealColumn("position_y"));
		noteTable.add(new StringColumn("note"));
		noteTable.add(new IntegerColumn("note_timestamp"));
		noteTable.add(new TextColumn("deleted"));
		noteTable.add(new StringColumn("user_name"));
		noteTable.add(new StringColumn("user_surname"));
		noteTable.add(new IntegerColumn("id"));
		noteTable.add(new StringColumn("product_code"));
		noteTable.add(new StringColumn("login"));
		return noteTable;
	}

	@Override
	public final void fillValues() {
		// A row id is written only when it is positive, so a note not yet stored leaves it unset.
		if (getId() > 0){
			this.putLong(ID_COLUMN, this.getId());
		}
		this.putString("group_id", groupId);
		this.putString("user_id", userId);
		this.putString("task_id", taskId);
		this.putString("page_id", pageId);
		this.putDouble("position_x", positionX);
		this.putDouble("position_y", positionY);
		this.putString("note", text);
		this.putLong("note_timestamp", timestamp);
		this.putBoolean("deleted", deleted);
		this.putString("user_name", userName);
		this.putString("user_surname", userSurname);
		// A null server id is left out, not written.
		if(id != null) {
			this.putLong("id", (long) id);
		}
		this.putString("product_code", productCode);
		this.putString("login", login);
	}
	
	/**
	 * Returns the server id, which is null when no "id" was read.
	 */
	public final Integer getId2(){
		return this.id;
	}
	
	public final String getGroupId() {
		return groupId;
	}
	
	public final String getUserId() {
		return userId;
	}
	
	public final String getTaskId() {
		return taskId;
	}
	
	public final String getPageId() {
		return pageId;
	}
	
	public final double getPositionX() {
		return positionX;
	}
	
	public final void setPositionX(double x) {
		this.positionX = x;
	}

	public final double getPositionY() {
		return positionY;
	}
	
	public final void setPositionY(double y) {
		this.positionY = y;
	}
	
	public final String getText() {
		return text;
	}
	
	public final void setText(String text) {
		this.text = text;
	}
	
	public final long getTimestamp() {
		return timestamp;
	}
	
	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	public final boolean isDeleted() {
		return deleted;
	}
	
	public final void markDeleted() {
		this.deleted = true;
	}

	public final String getLogin(){ return login;}

	@Override
	public final String getTableName() {
		return "notes";
	}
	
	private Integer id = null;
	private String groupId = null;
	private String taskId;
	private String pageId;
	private String text;
	private long timestamp;
	private String userId;
	private double positionX;
	private double positionY;
	private boolean deleted;
	private String userName;
	private String userSurname;
	private String productCode;
	private String login;

}
