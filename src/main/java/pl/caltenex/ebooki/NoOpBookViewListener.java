/*
 * Implements BookViewListener with empty methods, ignoring page changes and book events; the
 * stored view is never read.
 */
package pl.caltenex.ebooki;

final class NoOpBookViewListener implements BookViewListener {
    final BookView view;

    NoOpBookViewListener(BookView view) {
        this.view = view;
    }

    @Override
    public final void onPageChanged(int page, boolean fromUser, boolean animate) {
    }

    @Override
    public final void onBookEvent() {
    }
}
