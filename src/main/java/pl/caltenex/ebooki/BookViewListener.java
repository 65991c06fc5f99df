/*
 * Callbacks a book view uses to report book events and page changes.
 */
package pl.caltenex.ebooki;

public interface BookViewListener {
    void onBookEvent();

    void onPageChanged(int page, boolean fromUser, boolean animate);
}
