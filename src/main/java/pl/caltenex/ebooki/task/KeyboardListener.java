package pl.caltenex.ebooki.task;

/**
 * Receives the show and hide changes reported by KeyboardVisibilityDetector.
 */
public interface KeyboardListener {
    
    /**
     * Called when the keyboard is detected to be shown.
     * 
     * @param height keyboard height
     */
    void onKeyboardShown(final int height);

    /**
     * Called when the keyboard is detected to have hidden.
     */
    void onKeyboardHidden();

}
