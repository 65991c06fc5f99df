package pl.caltenex.ebooki;

import android.view.ScaleGestureDetector;

/**
 * A {@link ScaleGestureDetector.OnScaleGestureListener} implementation.
 */
final class ZoomScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        // Offsets measured from the point given by detector.getFocusX() and detector.getFocusY()
        // are multiplied by the same factor, so that point stays fixed on screen.
        float focusX = view.offsetX - detector.getFocusX();
        float focusY = view.offsetY - detector.getFocusY();
        float scaleFactor = detector.getScaleFactor();
        float prevScale = view.scale;
        view.scale *= scaleFactor;

        // clamp the scale to the maximum
        if (view.scale > view.maxScale) {
            view.scale = (float) view.maxScale;
            // When the scale is clamped, the factor actually applied is recomputed. For example,
            // scale 3 with max 4 and a requested factor of 2 gives 4/3.
            scaleFactor = (float) (view.maxScale / prevScale);
        }

        view.offsetX = detector.getFocusX() + focusX * scaleFactor;
        view.offsetY = detector.getFocusY() + focusY * scaleFactor;
        view.updateZoomButtons();
        view.invalidate();
        return true;
    }

    ZoomScaleListener(ZoomView zoomView) {
        view = zoomView;
    }

    final ZoomView view;
}
