/*
 * Adapts a RelativeLayout to LayoutNode: children are added to or removed from the layout,
 * getWidth2 and getHeight2 return its negated scroll offsets, and getParent3 returns null.
 */
package pl.caltenex.ebooki.task.view;

import android.view.View;
import android.widget.RelativeLayout;

final class LayoutOverlay implements LayoutNode {
	final RelativeLayout layout;
	LayoutOverlay(final RelativeLayout layout) {
		this.layout = layout;
	}
	@Override
	public final int getWidth2() {
		return -this.layout.getScrollX();
	}
	@Override
	public final int getHeight2() {
		return -this.layout.getScrollY();
	}
	@Override
	public final void addChild(final LayoutNode earlier) {
		// The cast requires every node passed in to be a View.
		this.layout.addView((View) earlier);
	}
	@Override
	public final void removeChild(final LayoutNode element) {
		this.layout.removeView((View) element);
	}

	@Override
	public final LayoutNode getParent3() {
		return null;
	}
}
