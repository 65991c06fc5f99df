/*
 * Runnable that calls preloadBitmaps on its BookView when run.
 */
package pl.caltenex.ebooki;

final class ViewRefreshTaskThree implements Runnable {
    final BookView view;

    ViewRefreshTaskThree(BookView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.preloadBitmaps();
    }
}
