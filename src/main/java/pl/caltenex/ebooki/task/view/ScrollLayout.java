/*
 * Scroll view inside a scroll container that reports the negated scroll position as its offset, so
 * positions measured through it follow scrolling; adding or removing children through the
 * layout-node calls does nothing.
 */
package pl.caltenex.ebooki.task.view;

import android.content.Context;
import android.widget.ScrollView;

final class ScrollLayout extends ScrollView implements LayoutNode {
    final ScrollContainerView owner;

    public ScrollLayout(ScrollContainerView owner, Context c) {
        super(c);
        this.owner = owner;
        setScrollbarFadingEnabled(false);
    }

    // offsets follow the current scroll position
    @Override
    public final int getWidth2() {
        return -getScrollX();
    }

    @Override
    public final int getHeight2() {
        // Example: when scrolled down by 120, children sit 120 higher in absolute terms.
        return -getScrollY();
    }

    @Override
    public final LayoutNode getParent3() {
        return (LayoutNode) getParent();
    }

    @Override
    public final void addChild(LayoutNode child) {
    }

    @Override
    public final void removeChild(LayoutNode child) {
    }
}
