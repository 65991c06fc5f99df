package pl.caltenex.ebooki;

/**
 * Interface for handling page selection.
 */
public interface PageListener {
	
	/**
	 * Method called when a page is selected.
	 */
	void onPageSelected(PageData pageData, int argument);

	/**
	 * Cancelled selection method.
	 */
	void onCancelled();
	
}
