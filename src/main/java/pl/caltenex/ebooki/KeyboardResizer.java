package pl.caltenex.ebooki;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

public final class KeyboardResizer {
	
	static void resizeForKeyboard(KeyboardResizer resizer) {
		Rect visibleFrame = new Rect();
		resizer.contentView.getWindowVisibleDisplayFrame(visibleFrame);
		int visibleHeight = visibleFrame.bottom - visibleFrame.top;
		// Acts only when the visible height changes, so repeated layouts at the same height do
		// nothing.
		if(visibleHeight != resizer.lastVisibleHeight) {
			int rootHeight = resizer.contentView.getRootView().getHeight();
			int hiddenHeight = rootHeight - visibleHeight;
			// With a 2000 px root and 1200 px visible, 800 px is hidden, which exceeds 500, so the
			// content gets 1200 px.
			if(hiddenHeight > rootHeight / 4) {
				// More than a quarter of the screen is covered, so the keyboard is probably visible
				resizer.contentParams.height = rootHeight - hiddenHeight;
			} else {
				resizer.contentParams.height = rootHeight;
			}
			resizer.contentView.requestLayout();
			resizer.lastVisibleHeight = visibleHeight;
		}
	}
	
	public static void attach(Activity activity) {
		new KeyboardResizer(activity);
	}
	
	View contentView;

	int lastVisibleHeight;
	
	// This is the parameter value that wil be changed when the keyboard appears/disappears
	FrameLayout.LayoutParams  contentParams;

	private KeyboardResizer(Activity activity) {
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		// This is the view which will be resized when the keyboard appears/disappears: 
		contentView = content.getChildAt(0);
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this));
		contentParams = (FrameLayout.LayoutParams)contentView.getLayoutParams();
	}
	
	
}
