package pl.caltenex.ebooki;

/**
 * An Icon element of a page's interactions XML.
 */
public final class IconEntry {

	final String id;
	final String type;
	final int y;
	final int position;

	public IconEntry(String id, String type, int y, int position) {
		this.id = id;
		this.type = type;
		this.y = y;
		this.position = position;
	}
}
