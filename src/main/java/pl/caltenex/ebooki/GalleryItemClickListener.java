package pl.caltenex.ebooki;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

/**
 * Click listener on the gallery items.
 */
final class GalleryItemClickListener implements AdapterView.OnItemClickListener {
	
	/** Mother activity. */
	final PageSelectionActivity activity;
	/** Book content. */
	final BookContent source;
	/** Gallery view. */
	final Gallery gallery;
	/** Flag passed on to the page selection. */
	final boolean flag;
	
	/**
	 * Constructor.
	 * 
	 * @param activity Mother activity
	 * @param source Book content
	 * @param flag Flag passed on to the page selection
	 * @param gallery Gallery view
	 */
	GalleryItemClickListener(PageSelectionActivity activity, BookContent source, boolean flag, Gallery gallery) {
		this.activity = activity;
		this.source = source;
		this.flag = flag;
		this.gallery = gallery;
	}
	
	/** {@inheritDoc} */
	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		// The entry whose page equals defaultPageNumber opens the help instead of selecting one.
		if (((Chapter)PageSelectionActivity.chapterEntries.elementAt(position)).page == PageSelectionActivity.defaultPageNumber) {
			PageSelectionActivity.showHelp(activity);
		} else {
			if (PageSelectionActivity.isChapterClickOpeningPage()) {
				// With paging, the chapter's page (one before its index) is the gallery position
				// of that page, which opens it.
				PageSelectionActivity.galleryItemClicked(activity, ((Chapter)PageSelectionActivity.chapterEntries.elementAt(position)).page, source, flag);
			} else {
				// Without paging, the gallery only scrolls to the chapter's page.
				gallery.setSelection(((Chapter)PageSelectionActivity.chapterEntries.elementAt(position)).page);
			}
		}
	}

}
