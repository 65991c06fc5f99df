package pl.caltenex.ebooki;

import android.view.ViewTreeObserver;

/**
 * Forwards every global layout pass to the host's onLayoutChanged.
 */
final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final KeyboardResizer host;

    LayoutListener(KeyboardResizer host) {
        this.host = host;
    }

    @Override
    public final void onGlobalLayout() {
        this.host.onLayoutChanged();
    }
}
