package pl.caltenex.ebooki;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animation that moves the offset of the zoom view from a start to an
 * end position, used after a fling gesture.
 */
final class ZoomFlingAnimation extends Animation {
    ZoomFlingAnimation(ZoomView threepart) {
        view = threepart;
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        // The offset is linear in interpolatedTime, so any easing comes from the interpolator. At
        // 1 the offset equals endX and endY.
        view.offsetX = startX + (endX - startX) * interpolatedTime;
        view.offsetY = startY + (endY - startY) * interpolatedTime;
        view.invalidate();
    }

    float endX;
    float endY;
    private final ZoomView view;
    float startX;
    float startY;
}
