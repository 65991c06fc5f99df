/*
 * Wraps the content of a scroll container as a layout node. It adds no offset of its own, reports
 * its view parent as its layout parent, and forwards child additions and removals to the view
 * tree.
 */
package pl.caltenex.ebooki.task.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

final class ContentLayout extends RelativeLayout implements LayoutNode {
    final ScrollContainerView owner;

    public ContentLayout(ScrollContainerView owner, Context c) {
        super(c);
        this.owner = owner;
    }

    @Override
    public final int getWidth2() {
        return 0;
    }

    @Override
    public final int getHeight2() {
        return 0;
    }

    @Override
    public final LayoutNode getParent3() {
        return (LayoutNode) getParent();
    }

    @Override
    public final void addChild(LayoutNode child) {
        addView((View) child);
    }

    @Override
    public final void removeChild(LayoutNode child) {
        removeView((View) child);
    }
}
