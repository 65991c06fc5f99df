package pl.caltenex.ebooki;

import android.view.ViewTreeObserver;

/**
 * Forwards every global layout pass to KeyboardResizer.resizeForKeyboard for its host.
 */
final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final KeyboardResizer host;

    LayoutListener(KeyboardResizer host) {
        this.host = host;
    }

    @Override
    public final void onGlobalLayout() {
        KeyboardResizer.resizeForKeyboard(this.host);
    }
}
