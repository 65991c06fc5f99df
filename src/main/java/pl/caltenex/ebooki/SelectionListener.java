package pl.caltenex.ebooki;

/**
 * Interface for handling string selection events.
 */
public interface SelectionListener {
	
	/**
	 * Method to call on selection.
	 * 
	 * @param selection Selected string
	 */
	void onSelected(String selection);
	
}
