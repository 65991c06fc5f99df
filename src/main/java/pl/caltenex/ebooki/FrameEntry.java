package pl.caltenex.ebooki;

import pl.caltenex.ebooki.task.view.AppUtils;

/**
 * A Frame element of a page's interactions XML: a rectangle in the page_size coordinate space,
 * the content it refers to first, and an optional highlight colour.
 */
public final class FrameEntry {

	private final String id;
	private final BookMetadata content;
	private final int x;
	private final int y;
	private final int width;
	private final int height;
	private final String color;

	public FrameEntry(String id, BookMetadata content, int x, int y, int width, int height, String color) {
		this.id = id;
		this.content = content;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.color = color;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	/**
	 * The frame's own colour, or null when the frame has none.
	 */
	public final Integer getColor() {
		return color != null ? Integer.valueOf(AppUtils.parseColor(color)) : null;
	}
}
