/*
 * Places a node's children in a scrolling area. The view holds a ScrollLayout filling it, which
 * holds a ContentLayout, and single-view addView and removeView are sent to that content layout.
 * The inner layouts are layout nodes, so absolute positions computed through them include the
 * scroll offset. release clears the content layout and then this view.
 */
package pl.caltenex.ebooki.task.view;

import android.content.Context;
import android.view.View;

import java.util.Vector;

import pl.caltenex.ebooki.task.node.Node2;
import pl.caltenex.ebooki.task.node.PlainNode;
import pl.caltenex.ebooki.task.node.PositionedNode;

public final class ScrollContainerView extends NodeView {
	private ContentLayout content;

	public ScrollContainerView(Context context, PlainNode virtualNode) {
		super(context, virtualNode);
        ScrollLayout scroll = new ScrollLayout(this, context);
    	// The two-argument addView is not redirected, so the scroll layout goes into this view
    	// itself; only single-argument addView reaches the content.
    	addView(scroll, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

    	content = new ContentLayout(this, context);
    	LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    scroll.addView(content, p);
	}

	@Override
	public final void release() {
		if ( content != null ) {
			ContentLayout layout = content;
			layout.setBackgroundDrawable(null);
			layout.setOnClickListener(null);
			// The content layout's owner is this view, so this call clears this view's model.
			layout.owner.clearModel();
			layout.removeAllViews();
			content = null;
		}

		setBackgroundDrawable(null);
		setOnClickListener(null);
		clearModel();
		removeAllViews();
	}

	// children are placed inside the scrolled content layout
	@Override
	public final void addView(View child) {
		content.addView(child);
	}

    @Override
    public final void removeView(View view) {
        content.removeView(view);
    }

	@Override
	public final void applyScale(double scale) {
        super.applyScale(scale);

        for (Node2 child : (Vector<Node2>) ((PlainNode) getModel()).getChildren()) {
            if (child instanceof PositionedNode)
                child.getView().applyScale(scale);
        }
	}
}
