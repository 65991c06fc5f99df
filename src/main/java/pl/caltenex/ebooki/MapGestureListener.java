/*
 * Gesture callbacks for SchematMapsZoomView that pan the map by writing the view's offset fields
 * directly. A scroll shifts both offsets by the drag distance but clamps only the horizontal one.
 * A touch down detaches any running animation and shows the zoom controls. Tap, fling and long
 * press are never consumed, so they return false.
 */
package pl.caltenex.ebooki;

import android.view.GestureDetector;
import android.view.MotionEvent;

import pl.caltenex.ebooki.task.view.AppUtils;

final class MapGestureListener
    implements GestureDetector.OnGestureListener
{

    public boolean onSingleTapUp(MotionEvent motionevent)
    {
        AppUtils.logDebug("GestureDetector onSingleTapUp");
        return false;
    }

    public void onShowPress(MotionEvent motionevent)
    {
    }

    public boolean onScroll(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1)
    {
        if(view.image != null)
        {
            // Scroll distances are the previous position minus the current one, so subtracting
            // them moves the content with the finger.
            view.offsetX = view.offsetX - f;
            view.offsetY = view.offsetY - f1;
            // Keeps offsetX between minus the scaled image's overflow and 0. For example, an image
            // 1000 wide at scale 2 in an 800 view gives the range -1200 to 0. When the scaled
            // image is narrower than the view, the lower bound is positive, and min then forces
            // offsetX to 0.
            view.offsetX = Math.min(0.0F, Math.max(view.offsetX, -(view.image.getWidth() * view.scale - (float)view.viewWidth)));
        }
        view.invalidate();
        return true;
    }

    public void onLongPress(MotionEvent motionevent)
    {
    }

    public boolean onFling(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1)
    {
        return false;
    }

    public boolean onDown(MotionEvent motionevent)
    {
        // Detaches an animation such as ZoomAnimation, which would otherwise keep overwriting the
        // offsets while the finger moves.
        view.setAnimation(null);
        if(view.zoomControls != null && view.isEnabled())
        {
            view.zoomControls.setVisible(true);
            view.updateZoomButtons();
        }
        view.invalidate();
        return true;
    }

    MapGestureListener(SchematMapsZoomView schematmapszoomview)
    {
        view = schematmapszoomview;
    }

    final SchematMapsZoomView view;
}
