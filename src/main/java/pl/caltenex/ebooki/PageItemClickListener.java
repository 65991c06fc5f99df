package pl.caltenex.ebooki;

import android.view.View;
import android.widget.AdapterView;

/**
 * Click listener on page selection activity gridview.
 */
final class PageItemClickListener implements AdapterView.OnItemClickListener {
	
	/** Mother activity. */
	final PageSelectionActivity activity;
	/** Book content. */
	final BookContent source;
	/** Flag passed on to the page selection. */
	final boolean flag;
	
	/**
	 * Constructor.
	 * 
	 * @param activity Mother activity
	 * @param source Book content
	 * @param flag Flag passed on to the page selection
	 */
	PageItemClickListener(PageSelectionActivity activity, BookContent source, boolean flag) {
		this.activity = activity;
		this.source = source;
		this.flag = flag;
	}
	
	/** {@inheritDoc} */
	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		// The raw grid position is passed on unchanged with the book content and the flag set at
		// construction, so the grid order must match the page order.
		PageSelectionActivity.galleryItemClicked(activity, position, source, flag);
	}

}
