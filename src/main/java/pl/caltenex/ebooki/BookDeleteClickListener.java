/*
 * Each delete button gets its own instance holding that row's book, and a click passes
 * BookAction.remove with that book to the activity's onAction.
 */
package pl.caltenex.ebooki;

import android.view.View;

import pl.caltenex.ebooki.api.BookEntry;

/**
 * Listener for clicks on delete button
 * 
 */
final class BookDeleteClickListener implements View.OnClickListener {

	final BookShelfBaseAdapter adapter;
	final BookEntry book;

	BookDeleteClickListener(BookShelfBaseAdapter adapter, BookEntry book) {
		this.adapter = adapter;
		this.book = book;
	}

	@Override
	public final void onClick(View activeButton) {
		adapter.activity.onAction(BookAction.remove, book);
	}
}
