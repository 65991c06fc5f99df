package pl.caltenex.ebooki;

/**
 * Shows the host activity's wait view when posted; does nothing without a host activity.
 */
final class FlipListenerACallback implements Runnable {
    final BookView view;

    FlipListenerACallback(BookView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        if(this.view.hostActivity != null) {
            this.view.hostActivity.showWait();
        }

    }
}
