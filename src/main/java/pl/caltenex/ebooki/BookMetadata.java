package pl.caltenex.ebooki;

import java.util.Map;

/**
 * One Content element of a page's interactions XML: its id, type, asset path and title, plus
 * optional extra attributes (closeOnFinish). SchematMap and SoundController read their data from
 * the element's children and set the path themselves.
 */
public class BookMetadata {

	private final String id;
	private final String type;
	private String path;
	private final String title;
	private final Map extras;

	public BookMetadata(String id, String type, String path, String title, Map extras) {
		this.id = id;
		this.type = type;
		this.path = path;
		this.title = title;
		this.extras = extras;
	}

	public final String getId() {
		return id;
	}

	public final String getType() {
		return type;
	}

	public final String getPath() {
		return path;
	}

	public final void setPath(String path) {
		this.path = path;
	}

	public final String getTitle() {
		return title;
	}

	/**
	 * The extra attribute of that name, or null when there is none.
	 */
	public final String getAttribute(String name) {
		return extras != null ? (String) extras.get(name) : null;
	}
}
