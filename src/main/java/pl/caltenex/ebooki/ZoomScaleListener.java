package pl.caltenex.ebooki;

/**
 * A {@link android.a.b_2} implementation.
 */
final class ZoomScaleListener implements android.a.b_2 {

    @Override
    public final boolean a() {
        return true;
    }

    @Override
    public final void b() {
    }

    @Override
    public final boolean a(android.a.a_2 detector) {
        // Offsets measured from the point given by detector.b() and detector.c() are multiplied by
        // the same factor, so that point stays fixed on screen.
        float focusX = view.offsetX - detector.b();
        float focusY = view.offsetY - detector.c();
        float scaleFactor = detector.d();
        float prevScale = view.scale;
        view.scale *= scaleFactor;

        // clamp the scale to the maximum
        if (view.scale > view.maxScale) {
            view.scale = (float) view.maxScale;
            // When the scale is clamped, the factor actually applied is recomputed. For example,
            // scale 3 with max 4 and a requested factor of 2 gives 4/3.
            scaleFactor = (float) (view.maxScale / prevScale);
        }

        view.offsetX = detector.b() + focusX * scaleFactor;
        view.offsetY = detector.c() + focusY * scaleFactor;
        view.updateZoomButtons();
        view.invalidate();
        return true;
    }

    ZoomScaleListener(ZoomView zoomView) {
        view = zoomView;
    }

    final ZoomView view;
}
