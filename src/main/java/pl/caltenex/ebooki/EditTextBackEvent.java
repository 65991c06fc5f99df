/*
 * An edit field that notifies a FocusClearListener when Back is released while the input method is
 * open, before the keyboard handles the key.
 */
package pl.caltenex.ebooki;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class EditTextBackEvent extends EditText {
	private FocusClearListener backListener;
	
	public EditTextBackEvent( Context context) {
		super(context);
	}
	
	public EditTextBackEvent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public EditTextBackEvent( Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Only ACTION_UP is checked, so one press gives one notification; the event is still
		// dispatched, and that result is returned.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if (backListener != null) {
				getText().toString();
				backListener.onFocusCleared();
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * A null listener turns the notification off.
	 */
	public final void setBackListener(pl.caltenex.ebooki.FocusClearListener backListener) {
		this.backListener = backListener;
	}
	
}
