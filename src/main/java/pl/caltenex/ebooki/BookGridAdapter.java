package pl.caltenex.ebooki;

import pl.caltenex.ebooki.splash.R;

/**
 * Book grid adapter. Only extends the common adapter by using a grid layout.
 * Items are not selectable.
 * 
 */
final class BookGridAdapter extends BookShelfBaseAdapter {
	
	final ProductionBookShelfActivity owner;
	
	BookGridAdapter(ProductionBookShelfActivity activity) {
		super(activity);
		this.owner = activity;
	}

	@Override
	protected final int getLayoutResId() {
		return R.layout.book_grid_item;
	}
	
	/**
	 * Every grid item reports disabled, so the grid gives no item clicks or selection. Clicks are
	 * handled by listeners set on each view.
	 */
	@Override
	public final boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public final boolean isEnabled(int position) {
		return false;
	}
}
