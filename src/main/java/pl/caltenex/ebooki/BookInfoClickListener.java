package pl.caltenex.ebooki;

import android.view.View;

import pl.caltenex.ebooki.api.BookEntry;

/**
 * Book info button click listener. Passes the info action for the book to the
 * activity.
 * 
 */
final class BookInfoClickListener implements View.OnClickListener {

	final BookShelfBaseAdapter adapter;
	final BookEntry book;

	BookInfoClickListener(BookShelfBaseAdapter adapter, BookEntry book) {
		this.adapter = adapter;
		this.book = book;
	}

	@Override
	public final void onClick(View ourView) {
        // Always sends info, whatever the download state, and does not close the code entry first.
        adapter.activity.onAction(BookAction.info, book);
	}
}
