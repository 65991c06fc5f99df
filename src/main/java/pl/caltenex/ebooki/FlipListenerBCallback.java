package pl.caltenex.ebooki;

/**
 * Fires onFlipFinished when posted; does nothing without a flip listener.
 */
final class FlipListenerBCallback implements Runnable {
    final BookView view;

    FlipListenerBCallback(BookView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        if(this.view.flipListener != null) {
            this.view.flipListener.onFlipFinished();
        }

    }
}
