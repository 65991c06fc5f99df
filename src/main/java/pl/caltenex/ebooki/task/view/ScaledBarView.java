/*
 * Draws a bar whose filled part is a share of the view's width. The view's background takes the
 * range's min value as its colour, and an inner bar coloured with the max value sits at the left.
 * setWidthRatio stores the share and posts run to a handler, which sets the inner bar's width from
 * the view's own layout width. release removes any pending run before dropping the bar.
 */
package pl.caltenex.ebooki.task.view;

import android.content.Context;
import android.os.Handler;
import android.widget.RelativeLayout;

import pl.caltenex.ebooki.task.node.RangeNode;

public final class ScaledBarView extends NodeView implements Runnable {
    private Handler handler = new Handler();
    private double widthRatio;
    private RelativeLayout bar;
	
	public ScaledBarView(Context context, RangeNode range) {
		super(context, range);
		
        setBackgroundColor(range.getMinValue());
    	
    	bar = new RelativeLayout(context);
    	bar.setBackgroundColor(range.getMaxValue());
    	RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(1, LayoutParams.FILL_PARENT);
    	addView(bar, p);
	}

	@Override
	public final void release() {
		handler.removeCallbacks(this);
		if ( bar != null ) {
			bar = null;
		}
		
		setBackgroundDrawable(null);
		setOnClickListener(null);
		clearModel();
		removeAllViews();
	}

    public final void setWidthRatio(double widthRatio) {
        this.widthRatio = widthRatio;
        handler.post(this);
    }

    @Override
    public final void run() {
    	double maxWidth = ((LayoutParams)this.getLayoutParams()).width;
	    LayoutParams lp = (LayoutParams)bar.getLayoutParams();
    	// Example: a layout width of 200 and a ratio of 0.25 give a bar 50 wide.
    	lp.width = (int)(maxWidth * widthRatio);
        bar.setLayoutParams(lp);
        bar.invalidate();
        this.invalidate();
    }
}
