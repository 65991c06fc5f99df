/*
 * A leaf of the bookshelf tree. It holds a product code and, once the code is matched, the library
 * book with that code; hasBook tells whether the entry is linked yet.
 */
package pl.caltenex.ebooki.bookshelf;

public final class BookEntry extends BookshelfNode {
	public BookEntry(String code) {
		this.code = code;
	}
	
	public BookEntry(pl.caltenex.ebooki.api.BookEntry book) {
		this.code = book.getProductCode();
		this.book = book;
	}
	
	public final pl.caltenex.ebooki.api.BookEntry getBook() {
		return book;
	}
	
	public final void setBook(pl.caltenex.ebooki.api.BookEntry book) {
		this.book = book;
	}
	
	public final String getCode() {
		return code;
	}
	
	public final boolean hasBook() {
		return book != null;
	}
	
	private pl.caltenex.ebooki.api.BookEntry book;
	
	private String code;
}
