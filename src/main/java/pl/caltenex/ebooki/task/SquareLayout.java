/*
 * RelativeLayout measured as a square: onMeasure passes the smaller of the two measure specs as
 * both the width spec and the height spec.
 */
package pl.caltenex.ebooki.task;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {

	public SquareLayout(Context context) {
		super(context);
	}

	public SquareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	/**
	 * When both specs have the same mode, for example 400 and 300 px, both sides are measured
	 * against 300.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(Math.min(widthMeasureSpec,heightMeasureSpec), Math.min(widthMeasureSpec, heightMeasureSpec));
    }

}
