/*
 * Touch handler for the auth web view that gives the touched view focus on press and release, so
 * typed input reaches it.
 */
package pl.caltenex.ebooki.dropbox;

import android.view.MotionEvent;
import android.view.View;

final class AuthTouchListener implements View.OnTouchListener {

	final DropboxAuthActivity activity;
	
	AuthTouchListener(DropboxAuthActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		
		int action = event.getAction();
		switch(action)
		{
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
			if(!view.hasFocus())
				view.requestFocus();
			break;

		default:
			break;
		}
		// Returning false leaves the touch unconsumed, so the web view still scrolls and clicks as
		// usual.
		return false;		
	}
}
