package pl.caltenex.ebooki;

import android.view.View;

import pl.caltenex.ebooki.api.BookEntry;

/**
 * Listener for clicks on a book. Downloaded books are shown, not-yet
 * downloaded ones are downloaded.
 * 
 */
final class BookOpenClickListener implements View.OnClickListener {

	final BookShelfBaseAdapter adapter;
	final BookEntry book;

	BookOpenClickListener(BookShelfBaseAdapter adapter, BookEntry book) {
		this.adapter = adapter;
		this.book = book;
	}

	@Override
	public final void onClick(View activeButton) {
        if (adapter.activity.hideCodeEntry() || adapter.activity.downloadingBooks.containsKey(
                book.getProductCode())) {
            // Ignored while the code entry was open or the book is downloading.
            return;
        }

        // The download state is read at click time. Downloaded books are shown and the rest are
        // downloaded.
        if (book.isDownloaded(adapter.activity)) {
            adapter.activity.onAction(BookAction.show, book);
        } else {
            adapter.activity.onAction(BookAction.download, book);
        }
	}
}
