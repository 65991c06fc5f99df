/*
 * Spinning variant of ProgressCircle: an ObjectAnimator drives angle from 0 to 360 every 1.6
 * seconds while the view is attached. A fixed ten-segment shadow-painted stretch is drawn starting
 * at the segment that angle selects.
 */
package pl.caltenex.ebooki.customviews;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

public class IndeterminateProgressCircle extends ProgressCircle {

    /**
     * This field must not get an initializer: init runs from the superclass constructor, and an
     * initializer would run afterwards and overwrite the animator.
     */
    protected ObjectAnimator animator;

    public IndeterminateProgressCircle(Context context) {
        super(context);
    }

    public IndeterminateProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndeterminateProgressCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(AttributeSet attrs, int defStyleAttr) {
        super.init(attrs, defStyleAttr);

        animator = ObjectAnimator.ofFloat(this, "angle", 0, 360);
        animator.setDuration(1600);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
    }

    /**
     * ObjectAnimator finds this setter from the property name "angle".
     */
    public void setAngle(float value) {
        this.angle = value;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        animator.cancel();
    }

    @Override
    protected int getOffset() {
        // There are four floats per line, so angle 90 gives segment 30 and offset 120.
        return (int) (angle / SEGMENT_ANGLE) * 4;
    }

    @Override
    protected int getCount() {
        return 40;
    }

    @Override
    protected boolean isBackground() {
        return true;
    }
}
