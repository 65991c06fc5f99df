/*
 * Declares a named text column, the same SQL type as StringColumn.
 */
package pl.caltenex.ebooki.database;

public final class TextColumn extends Column {

	public TextColumn(String name) {
		super(name);
	}

	@Override
	public String getSqlType() {
		return "text";
	}

}
