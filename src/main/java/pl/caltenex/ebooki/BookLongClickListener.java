package pl.caltenex.ebooki;

import android.view.View;

import pl.caltenex.ebooki.api.Book;

/**
 * Listener for long pressing on a bookshelf entry. Makes the book the context
 * book.
 * 
 */
final class BookLongClickListener implements View.OnLongClickListener {

	final BookShelfBaseAdapter adapter;
	final Book book;

	BookLongClickListener(BookShelfBaseAdapter adapter, Book book) {
		this.adapter = adapter;
		this.book = book;
	}

	@Override
	public final boolean onLongClick(View activeButton) {
        // A long press that only closes the code entry selects no book.
        if (!adapter.activity.hideCodeEntry()) {
            adapter.activity.makeContextBook(book.getProductCode());
        }
		// Returns false, so the long press is not reported as consumed.
		return false;
	}
}
