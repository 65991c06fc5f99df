package pl.caltenex.ebooki;

/**
 * Fires onFlipStarted when posted; does nothing without a flip listener.
 */
final class FlipListenerACallback implements Runnable {
    final BookView view;

    FlipListenerACallback(BookView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        if(this.view.flipListener != null) {
            this.view.flipListener.onFlipStarted();
        }

    }
}
