/*
 * Turns gestures on a ZoomView into changes of its fields. A scroll either pans the page through
 * offsetX and offsetY or, at a horizontal edge, adds to swipeOffset and sets dragging. A fling
 * starts a ZoomFlingAnimation, and a touch down clears the view's animation and shows the zoom
 * buttons; every handler that changes state calls invalidate.
 */
package pl.caltenex.ebooki;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import pl.caltenex.ebooki.task.view.AppUtils;

/**
 * A {@link GestureDetector.OnGestureListener} implementation.
 */
final class ZoomGestureListener3 implements GestureDetector.OnGestureListener {
    ZoomGestureListener3(ZoomView threepart) {
        view = threepart;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        AppUtils.logDebug("GestureDetector onSingleTapUp");
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent e) {
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Scrolling goes to swipeOffset once dragging has begun, or at the left edge (offsetX at 0
        // or more) when the finger moves right, or at the right edge when it moves left. The right
        // edge is offsetX equal to -(bitmap width × scale − view width): a 1000 px bitmap at scale
        // 2 in an 800 px view stops at -1200. distanceX is the old position minus the new one, so
        // a move to the right is negative.
        if (view.pageBitmap != null && // TODO: Convert this ugly logic expression
             (view.dragging
                ||
              (view.offsetX >= 0 && distanceX < 0) ||
              (view.offsetX <= -(view.pageBitmap.getWidth() * view.scale - view.viewWidth) && distanceX > 0))
           ) {
            view.swipeOffset -= distanceX;
            view.dragging = true;
        } else {
            // Subtracting the distance moves the page with the finger; offsetY has no limit here.
            view.offsetX -= distanceX;
            view.offsetY -= distanceY;
        }
        view.invalidate();
        return true;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        AppUtils.logDebug("GestureDetector onFling("+Float.toString(velocityX)+","+Float.toString(velocityY)+")");

        // One ZoomFlingAnimation is kept in view.listener and reset for reuse on later flings.
        if (view.listener == null) {
            view.listener = new ZoomFlingAnimation(view);
        } else {
            view.listener.reset();
        }

        view.listener.startX = view.offsetX;
        view.listener.startY = view.offsetY;
        // The end point lies half the fling velocity away: a velocityX of 2000 pixels per second
        // ends 1000 px from the start, reached over 500 ms with decelerating speed.
        view.listener.endX = view.offsetX + velocityX / 2;
        view.listener.endY = view.offsetY + velocityY / 2;
        view.listener.setDuration(500);
        view.listener.setInterpolator(new DecelerateInterpolator());
        view.startAnimation(view.listener);
        return true;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        // Removes any fling animation attached to the view before the new gesture is handled.
        view.setAnimation(null);
        if (view.zoomButtons != null && view.isEnabled()) {
            view.zoomButtons.setVisible(true);
            view.updateZoomButtons();
        }
        view.invalidate();
        return true;
    }

    private final ZoomView view;
}
