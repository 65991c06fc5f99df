/*
 * Animation that moves the BookView's pan offsets from the start point to the end point set by the
 * fling handler, redrawing on every frame.
 */
package pl.caltenex.ebooki;

import android.view.animation.Animation;
import android.view.animation.Transformation;

final class FlipAnimation extends Animation {
    float startX;
    float startY;
    float endX;
    float endY;
    final BookView view;

    FlipAnimation(BookView view) {
        this.view = view;
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
        // Steps linearly by interpolated time, so startX 0, endX -1000 and time 0.5 give offsetX
        // -500.
        this.view.offsetX = this.startX + (this.endX - this.startX) * interpolatedTime;
        this.view.offsetY = this.startY + (this.endY - this.startY) * interpolatedTime;
        this.view.invalidate();
    }
}
