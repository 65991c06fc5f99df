/*
 * Forwards keyboard visibility changes to the activity's relayout. When the keyboard shows, its
 * metric is passed as the shrink amount; when it hides, zero is passed. Both calls are flagged as
 * keyboard-driven.
 */
package pl.caltenex.ebooki.task;

final class ActivityKeyboardCallback implements KeyboardListener{
	final NativeInteractionActivity activity;

	ActivityKeyboardCallback(NativeInteractionActivity activity) {
		this.activity = activity;
	}

	public final void onKeyboardShown(int metrics) {
		System.out.println("KEYBOARD OPENED "+metrics);
		activity.relayoutTask(metrics,true);
	}

	public final void onKeyboardHidden() {
		System.out.println("KEYBOARD CLOSED ");
		activity.relayoutTask(0,true);
	}
}
