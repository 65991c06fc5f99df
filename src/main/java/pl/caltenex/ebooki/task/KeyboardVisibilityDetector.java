package pl.caltenex.ebooki.task;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Detector of software keyboard visibility.
 */
public final class KeyboardVisibilityDetector implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View rootView;

    /** Visibility flag. */
    private boolean keyboardVisible;

    /** Last known keyboard height in pixels. */
    private int keyboardHeight;

    /** List of listeners. */
    private final List listeners = new LinkedList();

    /**
     * Constructor.
     * 
     * @param rootView The root view
     */
    public KeyboardVisibilityDetector(View rootView) {
        this.rootView = rootView;
        keyboardVisible = false;
        // Registers itself on construction, so every layout pass of the view tree re-evaluates
        // keyboard visibility.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public final void onGlobalLayout() {
        Rect rootFrame = new Rect();
        rootView.getWindowVisibleDisplayFrame(rootFrame);
        // Height of the root view not covered by the visible window frame, e.g. root height 1920
        // with a visible frame from 0 to 1100 gives 820.
        int heightDiff = rootView.getRootView().getHeight() - (rootFrame.bottom - rootFrame.top);
        // Differences of 100 px or less are not treated as a keyboard. The flag makes listeners
        // fire only on a change of state, not on every layout pass.
        if (!keyboardVisible && heightDiff > 100 && rootView.getWidth() != rootFrame.bottom) {
            keyboardVisible = true;
            onKeyboardShown(heightDiff);
        } else if (keyboardVisible && heightDiff < 100) {
            keyboardVisible = false;
            onKeyboardHidden();
        }
    }

    public final void addListener(KeyboardListener listener) {
        listeners.add(listener);
    }

    /**
     * Called when the keyboard is detected to be shown.
     * 
     * @param height keyboard height
     */
    private void onKeyboardShown(final int height) {
        keyboardHeight = height;
        for (Iterator it = listeners.iterator(); it.hasNext();) {
            KeyboardListener listener = (KeyboardListener) it.next();
            // Null entries added through addListener are skipped instead of stopping the loop.
            if (listener != null) {
                listener.onKeyboardShown(height);
            }
        }
    }

    /**
     * Called when the keyboard is detected to have hidden.
     * 
     */
    private void onKeyboardHidden() {
        for (Iterator it = listeners.iterator(); it.hasNext();) {
            KeyboardListener listener = (KeyboardListener) it.next();
            if (listener != null) {
                listener.onKeyboardHidden();
            }
        }
    }

}
