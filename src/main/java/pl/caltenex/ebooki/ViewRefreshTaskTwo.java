/*
 * Runnable that calls preloadBitmaps on its BookView when run.
 */
package pl.caltenex.ebooki;

final class ViewRefreshTaskTwo implements Runnable {
    final BookView view;

    ViewRefreshTaskTwo(BookView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.preloadBitmaps();
    }
}
