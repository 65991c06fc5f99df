package pl.caltenex.ebooki;

import pl.caltenex.ebooki.splash.R;

/**
 * Book list adapter. Only extends the common adapter by using a list layout.
 *
 */
final class BookListAdapter extends BookShelfBaseAdapter {

	final ProductionBookShelfActivity owner;
	
	BookListAdapter(ProductionBookShelfActivity activity) {
		super(activity);
		this.owner = activity;
	}

	/**
	 * Because this layout is not book_grid_item, isDraggable is always false.
	 */
	@Override
	protected final int getLayoutResId() {
		return R.layout.book_list_item;
	}
}
