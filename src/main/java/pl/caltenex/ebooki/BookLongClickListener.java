package pl.caltenex.ebooki;

import android.view.View;

import pl.caltenex.ebooki.api.BookEntry;

/**
 * Listener for long pressing on a bookshelf entry. Makes the book the context
 * book.
 * 
 */
final class BookLongClickListener implements View.OnLongClickListener {

	final BookShelfBaseAdapter adapter;
	final BookEntry book;

	BookLongClickListener(BookShelfBaseAdapter adapter, BookEntry book) {
		this.adapter = adapter;
		this.book = book;
	}

	@Override
	public final boolean onLongClick(View activeButton) {
        // A long press that only closes the code entry selects no book.
        if (!adapter.activity.hideCodeEntry()) {
            ProductionBookShelfActivity.setContextBook(adapter.activity, book.getProductCode());
        }
		// Returns false, so the long press is not reported as consumed.
		return false;
	}
}
