package pl.caltenex.ebooki;

import java.util.Comparator;

import pl.caltenex.ebooki.bookshelf.BookEntry;
import pl.caltenex.ebooki.bookshelf.Bookshelf;
import pl.caltenex.ebooki.bookshelf.BookshelfNode;

/**
 * Sorting rule for bookshelf contents
 * 
 */
final class BookShelfItemComparator implements Comparator {
	
	final BookShelfBaseAdapter adapter;
	
	BookShelfItemComparator(BookShelfBaseAdapter adapter){
		this.adapter = adapter;
	}

	@Override
	public final int compare(Object _o1, Object _o2) {
		BookshelfNode o1 = (BookshelfNode) _o1;
		BookshelfNode o2 = (BookshelfNode) _o2;

		// Folders come first, sorted by name. Downloaded books follow, then the rest, each sorted
		// by title. Names and titles compare case-sensitively, so "Zeta" sorts before "alpha".
		if (o1 instanceof Bookshelf) {
			if (o2 instanceof Bookshelf) {// 1st is a folder, 2nd as well
				return ((Bookshelf) o1).getName().compareTo(
						((Bookshelf) o2).getName());
			} else {// 1st is folder, 2nd is a book, so first one goes up
				return -1;
			}
		} else {
			if (o2 instanceof Bookshelf) {// 1st is a book, 2nd is a folder, so
											// the second one goes up.
				return 1;
			} else {// 1st is book, 2nd is a book. Compare titles.
					// Books that are downloaded go up.
				if (((BookEntry) o1).hasBook()
						&& ((BookEntry) o1).getBook().isDownloaded(adapter.activity)) {
					if (((BookEntry) o2).hasBook()
							&& ((BookEntry) o2).getBook().isDownloaded(adapter.activity)) {
						return ((BookEntry) o1).getBook().getTitle().compareTo(
								((BookEntry) o2).getBook().getTitle());
					} else {
						return -1;
					}
				} else {
					if (((BookEntry) o2).hasBook()
							&& ((BookEntry) o2).getBook().isDownloaded(adapter.activity)) {
						return 1;
					} else {
						return ((BookEntry) o1).getBook().getTitle().compareTo(
								((BookEntry) o2).getBook().getTitle());
					}
				}
			}
		}
	}
}
