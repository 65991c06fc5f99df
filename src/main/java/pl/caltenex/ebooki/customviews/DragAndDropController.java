/*
 * Runs long-press drag-and-drop on an AbsListView. DragStartListener, installed as the list's
 * long-click listener, fills the drag fields with a snapshot of the pressed item. onTouchEvent
 * then moves that snapshot with the finger, auto-scrolls near the edges, and on release reports
 * the source and target positions to the listener. Host views must forward touch events to
 * onTouchEvent and call draw after drawing their children. The package-private fields are shared
 * with DragStartListener and AutoScroller, and a non-null dragDrawable marks a drag in progress.
 */
package pl.caltenex.ebooki.customviews;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.AdapterView;

public final class DragAndDropController {

    AbsListView listView;
    Resources resources;

    /**
     * Starts as a no-op so that a drop made before setListener is called still has a target.
     */
    private OnItemMovedListener listener = new EmptyItemMovedListener(this);

    private int downX;
    private int downY;

    int dragPosition; // Which item is being dragged
    Bitmap dragBitmap;
    Rect originalBounds;
    Rect dragBounds;
    BitmapDrawable dragDrawable;
    float touchDownX;
    float touchDownY;

    private ScrollDirection scrollDirection = ScrollDirection.NONE;
    /**
     * At most one scroller runs, because setScrollDirection stops the old one before replacing it.
     */
    private AutoScroller autoScroller;

    public DragAndDropController(AbsListView listView) {
        this.listView = listView;
        this.resources = listView.getResources();
        listView.setOnItemLongClickListener(new DragStartListener(this));
    }

    public final void setListener(OnItemMovedListener listener) {
        this.listener = listener;
    }

    float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    private void setScrollDirection(ScrollDirection newDirection) {
        // Repeated MOVE events in the same zone are ignored, so the running scroller keeps its
        // timing instead of restarting.
        if (scrollDirection != newDirection) {
            if (autoScroller != null) {
                autoScroller.stop();
            }
            switch (newDirection) {
                case UP:
                    autoScroller = new AutoScroller(this, -1).start();
                    break;
                case DOWN:
                    autoScroller = new AutoScroller(this, 1).start();
                    break;
                case NONE:
                    autoScroller = null;
            }
            scrollDirection = newDirection;
        }
    }

    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dragDrawable != null) {
                    // DragStartListener zeroes the anchor, so the first MOVE after the long press
                    // records where the finger was.
                    if (touchDownX == 0 && touchDownY == 0) {
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                    }
                    // The snapshot keeps its offset from the finger: left 100, anchor x 50 and
                    // finger at 80 give left 130.
                    int dX = (int) (originalBounds.left + (event.getX() - touchDownX));
                    int dY = (int) (originalBounds.top + (event.getY() - touchDownY));
                    dragBounds.offsetTo(dX, dY);
                    dragDrawable.setBounds(dragBounds);
                    listView.invalidate();
                    if (event.getY() < dpToPx(48)) { // 48dp edge zone that triggers auto-scrolling
                        setScrollDirection(ScrollDirection.UP);
                    } else if (event.getY() > listView.getHeight() - dpToPx(48)) {
                        setScrollDirection(ScrollDirection.DOWN);
                    } else {
                        setScrollDirection(ScrollDirection.NONE);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragDrawable != null) {
                    dragDrawable = null;
                    dragBitmap.recycle();
                    dragBitmap = null;
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                    // Dropping outside any item gives INVALID_POSITION, and dropping on the
                    // starting item reports nothing.
                    int destPosition = listView.pointToPosition((int) event.getX(), (int) event.getY());
                    if (AdapterView.INVALID_POSITION != destPosition) {
                        if (dragPosition != destPosition) {
                            listener.onItemMoved(dragPosition, destPosition);
                        }
                    }
                    listView.invalidate();
                    setScrollDirection(ScrollDirection.NONE);
                    return true;
                }
                break;
            // A cancelled gesture ends the drag without calling the listener.
            case MotionEvent.ACTION_CANCEL:
                if (dragDrawable != null) {
                    dragDrawable = null;
                    dragBitmap.recycle();
                    dragBitmap = null;
                    listView.invalidate();
                    setScrollDirection(ScrollDirection.NONE);
                    return true;
                }
                break;
        }
        // Returning false outside a drag lets the host view handle the event normally.
        return false;
    }

    public final void draw(Canvas canvas) {
        if (dragDrawable != null) {
            dragDrawable.draw(canvas);
        }
    }
}
