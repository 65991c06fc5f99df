/*
 * Pinch-zoom handler for the book view. Starting a pinch drops any frame selection and swipe. Each
 * scale step multiplies zoom by the detector's factor, capped at maxZoom, and moves the pan
 * offsets so the content under the fingers stays in place.
 */
package pl.caltenex.ebooki;

import android.view.ScaleGestureDetector;

import pl.caltenex.ebooki.task.view.AppUtils;

final class ZoomGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
    final BookView view;

    ZoomGestureListener(BookView view) {
        this.view = view;
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        this.view.selectedElement = null;
        this.view.swipeActive = false;
        this.view.selectedElementIndex = 0;
        return true;
    }

    /**
     * Scales zoom and rescales the pan offset around the detector's focus point.
     */
    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        this.view.selectedElement = null;
        this.view.selectedElementIndex = 0;
        // Offsets are taken relative to the focus point and scaled: offsetX -100, focusX 300 and
        // scale 1.5 give (-400 x 1.5) + 300 = -300.
        float focusOffsetX = this.view.offsetX - detector.getFocusX();
        float focusOffsetY = this.view.offsetY - detector.getFocusY();
        float scale = detector.getScaleFactor();
        float previousZoom = this.view.zoom;
        this.view.zoom *= scale;
        // Clamp to the maximum zoom and shrink the applied scale accordingly
        if(this.view.zoom > this.view.maxZoom) {
            this.view.zoom = (float) this.view.maxZoom;
            // Example: zoom 2, maxZoom 3 and factor 2 give zoom 3 and an applied scale of 1.5.
            scale = (float) (this.view.maxZoom / previousZoom);
        }

        AppUtils.logDebug("zoom: " + this.view.zoom);
        this.view.offsetX = focusOffsetX * scale + detector.getFocusX();
        this.view.offsetY = scale * focusOffsetY + detector.getFocusY();
        this.view.updateZoomControls();
        this.view.invalidate();
        return true;
    }
}
