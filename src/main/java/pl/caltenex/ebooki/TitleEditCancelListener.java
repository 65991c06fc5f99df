package pl.caltenex.ebooki;

/**
 * Listener on the "Edit title" input that hides the code entry.
 * 
 */
final class TitleEditCancelListener implements FocusClearListener {

	final BookShelfBaseAdapter adapter;
	
	TitleEditCancelListener(BookShelfBaseAdapter adapter){
		this.adapter = adapter;
	}

	@Override
	public final void onFocusCleared() {
		// Ends the edit through hideCodeEntry. The folder is not renamed.
		adapter.activity.hideCodeEntry();
	}
}
