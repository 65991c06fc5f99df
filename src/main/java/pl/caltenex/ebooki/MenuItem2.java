package pl.caltenex.ebooki;

/**
 * One row of the book menu and of the task menu: its label, its icon drawable and the menu id it
 * hands to the action handler.
 */
public final class MenuItem2 {

	public final String title;
	public final int iconResId;
	public final int itemId;

	public MenuItem2(String title, int iconResId, int itemId) {
		this.title = title;
		this.iconResId = iconResId;
		this.itemId = itemId;
	}
}
