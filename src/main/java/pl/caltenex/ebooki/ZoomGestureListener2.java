/*
 * Pinch-zoom handler that scales the view about the gesture's focus point, capping the scale at
 * maxScale and updating the zoom buttons.
 */
package pl.caltenex.ebooki;

import android.view.ScaleGestureDetector;

final class ZoomGestureListener2
    implements ScaleGestureDetector.OnScaleGestureListener
{

    public void onScaleEnd(ScaleGestureDetector detector)
    {
    }

    public boolean onScaleBegin(ScaleGestureDetector detector)
    {
        return true;
    }

    public boolean onScale(ScaleGestureDetector detector)
    {
        // Offsets are taken relative to the focus, so the content point under the fingers stays
        // still. For example, offset 0 with focus 100 gives -100; at factor 2 that becomes -200,
        // and adding 100 back gives -100.
        float f = view.offsetX - detector.getFocusX();
        float f1 = view.offsetY - detector.getFocusY();
        float f2 = detector.getScaleFactor();
        float f3 = view.scale;
        view.scale = view.scale * f2;
        if(view.scale > view.maxScale)
        {
            view.scale = (float)view.maxScale;
            // When capped, the factor becomes the fraction actually applied, so the offsets follow
            // the clamped scale. For example, with max 4, old scale 3 and factor 2, the factor
            // becomes 4/3.
            f2 = (float)(view.maxScale / (double)f3);
        }
        float f4 = f * f2;
        float f5 = f2 * f1;
        view.offsetX = f4 + detector.getFocusX();
        view.offsetY = f5 + detector.getFocusY();
        view.updateZoomButtons();
        view.invalidate();
        return true;
    }

    ZoomGestureListener2(SchematMapsZoomView schematmapszoomview)
    {
        view = schematmapszoomview;
    }

    final SchematMapsZoomView view;
}
