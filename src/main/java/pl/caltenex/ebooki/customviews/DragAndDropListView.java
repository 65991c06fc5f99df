/*
 * ListView that hands touch events to a DragAndDropController and draws its dragged snapshot above
 * the rows.
 */
package pl.caltenex.ebooki.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class DragAndDropListView extends ListView {

    private DragAndDropController controller;

    public DragAndDropListView(Context context) {
        super(context);
        initController();
    }

    public DragAndDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initController();
    }

    public DragAndDropListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initController();
    }

    private void initController() {
        // The controller takes over this view's item long-click listener to start drags.
        controller = new DragAndDropController(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final DragAndDropController c = controller;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The list's own handling runs only for events the controller does not consume.
        return controller.onTouchEvent(ev) || super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after the children keeps the snapshot on top.
        super.dispatchDraw(canvas);
        controller.draw(canvas);
    }
}
