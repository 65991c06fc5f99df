/*
 * Progress dialog that starts the page saver on a background thread the first time its window
 * gains focus, so the spinner is already visible.
 */
package pl.caltenex.ebooki.task;

import android.app.ProgressDialog;
import android.content.Context;

final class SavePageProgressDialog extends ProgressDialog {

    final NativeInteractionActivity activity;

	/**
	 * Guards against starting a second save when focus returns.
	 */
	private boolean saveStarted;
   
	public SavePageProgressDialog(NativeInteractionActivity activity,Context context) {
		super(context);
		this.activity = activity;
	}

	public final void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus && !saveStarted){
			saveStarted = true;
			new Thread(new PageImageSaver(this)).start();
		}
		
	}
}
