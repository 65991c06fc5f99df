/*
 * Sets the activity's refreshBlocked flag on ACTION_DOWN and clears it on ACTION_UP or
 * ACTION_CANCEL, so the flag stays set only while a finger is on a row.
 */
package pl.caltenex.ebooki;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that blocks shelf refreshes while a book is being touched.
 * 
 */
final class BookTouchListener implements View.OnTouchListener {

	final BookShelfBaseAdapter adapter;
	
	BookTouchListener(BookShelfBaseAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent motion) {
        if (motion.getActionMasked() == MotionEvent.ACTION_DOWN) {
            adapter.activity.refreshBlocked = true;
        } else if (MotionEvent.ACTION_UP == motion.getActionMasked() || MotionEvent.ACTION_CANCEL == motion.getActionMasked
                ()) {
            adapter.activity.refreshBlocked = false;
        }
        // Returns false so the event is not consumed and the row's click and long-click listeners
        // still fire.
        return false;
	}
}
