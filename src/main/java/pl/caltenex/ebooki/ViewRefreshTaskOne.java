/*
 * Runnable that calls preloadBitmaps on its BookView when run.
 */
package pl.caltenex.ebooki;

final class ViewRefreshTaskOne implements Runnable {
    final BookView view;

    ViewRefreshTaskOne(BookView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.preloadBitmaps();
    }
}
