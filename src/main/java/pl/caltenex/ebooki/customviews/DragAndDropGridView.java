/*
 * GridView that hands touch events to a DragAndDropController and draws its dragged snapshot above
 * the items.
 */
package pl.caltenex.ebooki.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class DragAndDropGridView extends GridView {

    private DragAndDropController controller;

    public DragAndDropGridView(Context context) {
        super(context);
        initController();
    }

    public DragAndDropGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initController();
    }

    public DragAndDropGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initController();
    }

    private void initController() {
        // The controller installs itself as this view's item long-click listener, so setting
        // another listener later replaces drag start.
        controller = new DragAndDropController(this);
    }

    public final void setListener(OnItemMovedListener listener) {
        controller.setListener(listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final DragAndDropController c = controller;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The controller gets each event first, and the grid's own handling runs only when no drag
        // consumes it.
        return controller.onTouchEvent(ev) || super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after the children keeps the snapshot on top.
        super.dispatchDraw(canvas);
        controller.draw(canvas);
    }
}
