// Stand-in for the shrunk scale-detector library the app was built with (android.a.a_2), handing
// on to android.view.ScaleGestureDetector: a(event) feeds a touch event, a() tells whether a pinch
// is in progress, b()/c() give its focus x/y and d() the scale factor of the current step.
// Pinch only: the platform's quick scale (double tap and drag) is switched off, so double taps
// stay with the app's own gesture detectors.
package android.a;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class a_2 {
    private final ScaleGestureDetector detector;

    public a_2(Context context, final b_2 listener) {
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector d) {
                return listener.a();
            }

            @Override
            public boolean onScale(ScaleGestureDetector d) {
                return listener.a(a_2.this);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector d) {
                listener.b();
            }
        });
        detector.setQuickScaleEnabled(false);
    }

    public boolean a(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    public boolean a() {
        return detector.isInProgress();
    }

    public float b() {
        return detector.getFocusX();
    }

    public float c() {
        return detector.getFocusY();
    }

    public float d() {
        return detector.getScaleFactor();
    }
}
