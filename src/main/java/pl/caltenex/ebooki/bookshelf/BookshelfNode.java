/*
 * An empty common supertype, so that folders and book entries can share one item list.
 */
package pl.caltenex.ebooki.bookshelf;

public class BookshelfNode
{

}
