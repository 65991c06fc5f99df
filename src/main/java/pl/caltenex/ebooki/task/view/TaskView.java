/*
 * Hosts a task page inside a scrollable RelativeLayout, fitting the model's aspect ratio into a
 * canvas sized from the display and a zoom factor. layoutForLandscape or layoutForPortrait read
 * the display sides, and applyScale sizes and centres the view and rescales each positioned child
 * by the same fit factor. Pinches go to TaskViewGestureListener, which changes currentScale and
 * scroll, while a one-finger drag in onTouchEvent scrolls the layout within the canvas bounds. An
 * optional help page sits in the same layout and is toggled between visible and invisible.
 */
package pl.caltenex.ebooki.task.view;

import android.content.Context;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.util.Vector;

import pl.caltenex.ebooki.task.node.LabelNode;
import pl.caltenex.ebooki.task.node.Node2;
import pl.caltenex.ebooki.task.node.PositionedNode;

public final class TaskView extends NodeView {

    private ScaleGestureDetector gestureDetector = null;
    /**
     * Zoom bounds enforced by the gesture listener.
     */
    double maxScale = 3;
    double minScale = 1;
    float currentScale = 1;
    private PageView helpView;
    DragView dragView;
    RelativeLayout mainLayout;
    /**
     * Canvas sizes are the display sides times the current zoom; full sizes are the unscaled
     * display sides, the visible area.
     */
    double canvasHeight = 0;
    double canvasWidth = 0;
    double fullHeight = 0;
    double fullWidth = 0;
    int displayShortSide;
    int displayLongSide;
    /**
     * Size of the fitted content box; minYOffset is its top letterbox margin.
     */
    double scaledWidth;
    double scaledHeight;
    double minYOffset;
    /**
     * Previous raw touch point for dragging; -1 means no baseline, set by the gesture listener so
     * a move right after a pinch is ignored.
     */
    float lastTouchX;
    float lastTouchY;
    long lastGestureTime;

    public TaskView(Context context, PositionedNode model, RelativeLayout mainScreenLayout, DragView dragNDropView) {
        super(context, model);

        dragView = dragNDropView;

        if (mainScreenLayout == null) {
            throw new IllegalArgumentException("TaskView MainLayout cannot be null!");
        }

        mainLayout = mainScreenLayout;
        gestureDetector = new ScaleGestureDetector(context, new TaskViewGestureListener(this));
        // Quick scale is the double-tap-and-drag zoom; turning it off leaves only two-finger
        // pinches.
        gestureDetector.setQuickScaleEnabled(false);
        mainScreenLayout.addView(this);
        setBackgroundColor(0xffff0000);
    }

    public final RelativeLayout getMainLayout() {
        return mainLayout;
    }

    public final PageView getHelpView() {
        return helpView;
    }

    public final void setHelpView(PageView pageView) {
        AppUtils.logDebug("setHelp " + pageView);
        if (helpView != null) {
            mainLayout.removeView(helpView);
        }

        helpView = pageView;
        // A new help page is added hidden; passing null only removes the old one.
        if (pageView != null) {
            AppUtils.logDebug("setHelp " + ((LabelNode) pageView.getModel()).getName2());
            mainLayout.addView(pageView);
            pageView.setVisibility(View.INVISIBLE);
        }
    }

    public final void toggleHelp() {
        AppUtils.logDebug("TOGGLE HELP");

        if (helpView != null) {
            if (helpView.getVisibility() == View.VISIBLE) {
                AppUtils.logDebug("TOGGLE HELP should be invisible");
                helpView.setVisibility(View.INVISIBLE);

            } else {
                AppUtils.logDebug("TOGGLE HELP should be visible");
                helpView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void release() {
        if (helpView != null) {
            helpView.release();
            helpView = null;
        }

        // With the layout and detector dropped, applyScale falls back to the superclass and touch
        // dispatch skips the detector.
        if (mainLayout != null) {
            mainLayout = null;
        }

        if (gestureDetector != null) {
            gestureDetector = null;
        }

        setBackgroundDrawable(null);
        setOnClickListener(null);
        clearModel();
        removeAllViews();
    }

    /**
     * Odejmij współrzędne scrollowania.
     */
    @Override
    public final int getWidth2() {
        // E.g. a superclass width of 500 with scrollX 120 gives 380.
        return super.getWidth2() - mainLayout.getScrollX();
    }

    @Override
    public final int getHeight2() {
        return super.getHeight2() - mainLayout.getScrollY();
    }


    public final void layoutForLandscape(int alwaysVisibleHeight, boolean forcedLarge) {

        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        displayLongSide = Math.max(display.getWidth(), display.getHeight());
        displayShortSide = Math.min(display.getWidth(), display.getHeight());
        // Reserved height comes off the short side, e.g. a 1280x800 display with 100 reserved
        // gives 1280 by 700.
        displayShortSide -= alwaysVisibleHeight;

        // Resets to zoom 1 at the top-left when nothing is reserved or the view is not zoomed,
        // unless forcedLarge; otherwise the new sides are stored but the current scale and scroll
        // are kept.
        if ((alwaysVisibleHeight == 0 || currentScale == 1) && !forcedLarge) {

            System.out.println("layout B h");

            mainLayout.scrollTo(0, 0);
            applyScale(1);

        } else {
            System.out.println("layout A h");
        }

        postInvalidate();
    }


    public final void layoutForPortrait(int alwaysVisibleHeight, boolean forcedLarge) {

        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // In portrait displayLongSide gets the smaller side and displayShortSide the larger, since
        // applyScale always treats displayLongSide as width.
        displayLongSide = Math.min(display.getWidth(), display.getHeight());
        displayShortSide = Math.max(display.getWidth(), display.getHeight());
        displayShortSide -= alwaysVisibleHeight;

        if ((alwaysVisibleHeight == 0 || currentScale == 1) && !forcedLarge) {

            System.out.println("layout B v");

            applyScale(1);
            mainLayout.scrollTo(0, 0);

        } else {
            System.out.println("layout A v");
        }

        postInvalidate();
    }


    @Override
    public final void applyScale(double scale) {

        if (mainLayout == null) {
            super.applyScale(scale);

        } else {
            currentScale = (float) scale;

            AppUtils.logDebug("------------scaling taskView start " + getModel().getChildren().size() + "   parent layout " + mainLayout);

            fullHeight = displayShortSide;
            fullWidth = displayLongSide;
            canvasHeight = displayShortSide * (scale);
            canvasWidth = displayLongSide * (scale);

            double modelHeight = getModel().getHeight();
            double modelWidth = getModel().getWidth();
            double nw = this.canvasWidth;
            double nh = this.canvasHeight;
            double nXoffset = 0;
            double nYoffset = 0;
            double factor;
            // Letterboxes by the tighter side, e.g. canvas 1280x700 and model 1024x768: 1.33 <
            // 1.83, so factor 700/768 ≈ 0.911, width ≈ 933 and a left offset ≈ 173.
            if (modelWidth / modelHeight > this.canvasWidth / this.canvasHeight) {
                factor = (this.canvasWidth / modelWidth);
                nh = factor * modelHeight;
                nYoffset = (this.canvasHeight - nh) / 2;

            } else {
                factor = (this.canvasHeight / modelHeight);
                nw = factor * modelWidth;
                nXoffset = (this.canvasWidth - nw) / 2;
            }

            // minYOffset can only be nonzero when the model is wider than the canvas.
            minYOffset = nYoffset;
            scaledWidth = nw;
            scaledHeight = nh;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) nw, (int) nh);
            params.leftMargin = (int) nXoffset;
            params.topMargin = (int) nYoffset;
            setLayoutParams(params);

            Vector<Node2> modelNodes = getModel().getChildren();
            // Only PositionedNode children are rescaled, by the fit factor rather than the zoom,
            // since factor already includes it.
            for (Node2 baseNode : modelNodes) {
                if (baseNode instanceof PositionedNode) {
                    baseNode.getView().applyScale(factor);
                }
            }
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {

        ScaleGestureDetector detector = gestureDetector;
        if (detector != null) {
            synchronized (detector) {
                detector.onTouchEvent(event);
                // While a pinch is running, the event is consumed here so children never see it.
                if (detector.isInProgress()) {
                    return true;
                }
            }
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        boolean superTouched = super.onTouchEvent(event);
        if (!superTouched) {
            // Runs only when the superclass did not handle the event; the method returns true
            // either way, so later events of the gesture keep arriving.
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    lastTouchX = (int) event.getRawX();
                    lastTouchY = (int) event.getRawY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (lastTouchX != -1 && lastTouchY != -1) {

                        int touchX = (int) event.getRawX();
                        int touchY = (int) event.getRawY();

                        // Finger movement scrolls the opposite way: moving left by 30 px scrolls
                        // right by 30.
                        double mx = lastTouchX - touchX;

                        double nsx = mainLayout.getScrollX() + mx;

                        // Clamps scroll to 0..canvasWidth - fullWidth, e.g. canvas 2560, full
                        // 1280, scrollX 1250 and mx 50 give 1300, over 1280 by 20, so mx becomes
                        // 30.
                        if (nsx < 0) {
                            mx -= nsx;
                        }

                        nsx += fullWidth - canvasWidth;

                        if (nsx > 0) {
                            mx -= nsx;
                        }

                        double my = lastTouchY - touchY;

                        double nsy = mainLayout.getScrollY() + my;

                        // Same clamp vertically, to 0..canvasHeight - fullHeight.
                        if (nsy < 0) {
                            my -= nsy;
                        }

                        nsy += fullHeight - canvasHeight;

                        if (nsy > 0) {
                            my -= nsy;
                        }

                        mainLayout.scrollBy((int) mx, (int) my);
                        lastTouchX = touchX;
                        lastTouchY = touchY;

                        dragView.invalidate();
                        invalidate();
                    }
                    break;
            }
        }
        return true;
    }
}
