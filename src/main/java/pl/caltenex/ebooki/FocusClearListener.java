package pl.caltenex.ebooki;

/**
 * Callback for when input focus is cleared; MenuFocusClearListener implements it for the book
 * menu.
 */
public interface FocusClearListener {

	void onFocusCleared();
	
}
