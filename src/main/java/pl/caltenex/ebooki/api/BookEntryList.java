package pl.caltenex.ebooki.api;

import java.util.Vector;

/**
 * The local books (BookEntry2) handed to BooksUpdateRequest.
 */
public final class BookEntryList extends Vector<BookEntry2> {
}
