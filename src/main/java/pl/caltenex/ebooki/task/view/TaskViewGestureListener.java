/*
 * Turns pinch gestures on a TaskView into zoom and scroll changes. Each onScale step multiplies
 * currentScale by the detector's factor within minScale..maxScale, rescales the view, then shifts
 * the scroll by the share of the canvas growth lying before the clamped focus point, kept within
 * the canvas bounds. Begin, each step and end all set the drag baseline to -1 so the remaining
 * finger causes no jump in TaskView.onTouchEvent.
 */
package pl.caltenex.ebooki.task.view;

import android.view.ScaleGestureDetector;

/**
 * Gestures listener for the Main area.
 */
final class TaskViewGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

    final TaskView taskView;

    TaskViewGestureListener(TaskView view) {
        taskView = view;
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector detector) {
        taskView.lastGestureTime = System.currentTimeMillis();
        taskView.lastTouchY = -1;
        taskView.lastTouchX = -1;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        taskView.lastTouchY = -1;
        taskView.lastTouchX = -1;
        return true;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        taskView.lastTouchY = -1;
        taskView.lastTouchX = -1;

        float touchX = detector.getFocusX();
        float touchY = detector.getFocusY();
        float maxHeight = 1f * taskView.getHeight() / (float) taskView.canvasHeight;
        float maxWidth = 1f * taskView.getWidth() / (float) taskView.canvasWidth;

        float dospRelTouchX = touchX / taskView.getWidth();
        float dospRelTouchY = (touchY / (float) taskView.getHeight());

        // Focus ratios are clamped to a band centred on 0.5, e.g. maxHeight 0.8 gives 0.1..0.9.
        float scrollToCanvasYratio = Math.max((1 - maxHeight) * .5f, Math.min(dospRelTouchY, maxHeight + (1 - maxHeight) * .5f));
        float scrollToCanvasXratio = Math.max((1 - maxWidth) * .5f, Math.min(dospRelTouchX, maxWidth + (1 - maxWidth) * .5f));

        float oldSx = taskView.mainLayout.getScrollX();
        float oldSy = taskView.mainLayout.getScrollY();

        float sx = taskView.mainLayout.getScrollX() + detector.getFocusX();
        float sy = taskView.mainLayout.getScrollY() + detector.getFocusY();

        float old = taskView.currentScale;
        float scale = detector.getScaleFactor();

        taskView.currentScale *= scale;

        // If the step overshoots, scale becomes the step actually taken, e.g. 2.8 times 1.2 is
        // capped at 3, so scale is 3/2.8 ≈ 1.071.
        if (taskView.currentScale > taskView.maxScale) {
            taskView.currentScale = (float) taskView.maxScale;
            scale = (float) (taskView.maxScale / old);
        }

        if (taskView.currentScale < taskView.minScale) {
            taskView.currentScale = (float) taskView.minScale;
            scale = (float) (taskView.minScale / old);
        }

        // Uses the canvas width from before applyScale, so this is the canvas growth, e.g. 1280 at
        // scale 1.1 adds 128 px; the ratio picks the share before the focus, 64 px at 0.5.
        float scalex = (float) taskView.canvasWidth * (scale - 1);
        float scaley = (float) taskView.canvasHeight * (scale - 1) * scrollToCanvasYratio;

        taskView.applyScale(taskView.currentScale);

        System.out.println("canvasHeight:" + taskView.canvasHeight + " fullHeight" + taskView.fullHeight + "  minYOffset " + taskView.minYOffset + "  nh " + taskView.scaledHeight + " syscy" + oldSy + scaley + " all " + ((int) Math.min(taskView.canvasHeight - taskView.fullHeight, Math.max(taskView.minYOffset, (int) (oldSy + scaley)))));

        // Bounds come from the canvas after applyScale, keeping the scroll within 0..canvas - full
        // on each axis.
        taskView.mainLayout.scrollTo((int) Math.min(taskView.canvasWidth - taskView.fullWidth, Math.max(0, (int) (oldSx + scalex * scrollToCanvasXratio))),
                (int) Math.min(taskView.canvasHeight - taskView.fullHeight, Math.max(0, (int) (oldSy + scaley))));

        taskView.invalidate();
        taskView.dragView.invalidate();

        return true;
    }

}
