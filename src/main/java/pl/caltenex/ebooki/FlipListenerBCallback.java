package pl.caltenex.ebooki;

/**
 * Hides the host activity's wait view when posted; does nothing without a host activity.
 */
final class FlipListenerBCallback implements Runnable {
    final BookView view;

    FlipListenerBCallback(BookView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        if(this.view.hostActivity != null) {
            this.view.hostActivity.hideWait();
        }

    }
}
