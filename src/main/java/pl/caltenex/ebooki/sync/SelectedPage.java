/*
 * Holder for one page entry: name and id are set at construction, while offset, page number and
 * the selected flag start at 0, 0 and false and change only through setters. BookSyncTask fills it
 * from page pairs to build the results XML.
 */
package pl.caltenex.ebooki.sync;

public final class SelectedPage {
	String pageName = "";
	String pageId = "";
	long offset = 0;
	int pageNumber = 0;
	boolean selected;

	public SelectedPage(String pageName, String pageId) {
		this.pageName = pageName;
		this.pageId = pageId;
		this.selected = false;
	}

	public final String getPageId() {
		return this.pageId;
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
	}

	public final void setOffset(long offset) {
		this.offset = offset;
	}

	public final void setPageNumber(int pageNumber) {
		this.pageNumber  = pageNumber;
	}

	public final String getPageName() {
		return pageName;
	}

	public final long getOffset() {
		return offset;
	}

	public final int getPageNumber() {
		return pageNumber;
	}

	public final boolean isSelected() {
		return selected;
	}
}
