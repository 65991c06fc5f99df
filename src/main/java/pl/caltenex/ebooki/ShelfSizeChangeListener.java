/*
 * Passes a drag move from position a to b straight to the book grid adapter's moveItem; the list
 * adapter is not called.
 */
package pl.caltenex.ebooki;

import pl.caltenex.ebooki.customviews.OnItemMovedListener;

/**
 * Forwards item moves to the book grid adapter.
 * 
 */
final class ShelfSizeChangeListener implements OnItemMovedListener {

	final ProductionBookShelfActivity activity;

	ShelfSizeChangeListener(ProductionBookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemMoved(int a, int b) {
		activity.bookGridAdapter.moveItem(a, b);
	}
}
