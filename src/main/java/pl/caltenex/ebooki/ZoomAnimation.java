/*
 * Moves the view's offsets in a straight line from start to end as interpolated time runs from 0
 * to 1. For example, startX -100 and endX -300 at 0.5 gives -200. view must be assigned before the
 * animation runs.
 */
package pl.caltenex.ebooki;

import android.view.animation.Animation;
import android.view.animation.Transformation;

final class ZoomAnimation extends Animation
{

    ZoomAnimation()
    {
    }

    protected void applyTransformation(float f, Transformation transformation)
    {
        view.offsetX = startX + (endX - startX) * f;
        view.offsetY = startY + (endY - startY) * f;
        view.invalidate();
    }

    private float startX;
    private float startY;
    private float endX;
    private float endY;
    SchematMapsZoomView view;
}
