package pl.caltenex.ebooki;

import android.view.View;

import pl.caltenex.ebooki.bookshelf.Bookshelf;

/**
 * Listener for clicks on a folder in the bookshelf. Opens the folder.
 * 
 */
final class BookClickListener implements View.OnClickListener {

	final BookShelfBaseAdapter adapter;
	final Bookshelf book;

	BookClickListener(BookShelfBaseAdapter adapter, Bookshelf book) {
		this.adapter = adapter;
		this.book = book;
	}

	@Override
	public final void onClick(View activeButton) {
        // If hideCodeEntry returns true, the click only closes the code entry and the folder stays
        // shut.
        if (!adapter.activity.hideCodeEntry()) {
            adapter.activity.openFolder(book.getId());
        }
	}
}
