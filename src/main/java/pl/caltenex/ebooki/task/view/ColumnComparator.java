package pl.caltenex.ebooki.task.view;

import java.util.Comparator;

import pl.caltenex.ebooki.task.node.PositionedNode;

/**
 * Orders nodes left to right by the key x + width / 2, truncated to int.
 */
final class ColumnComparator implements Comparator {

    final LineSorter owner;
    ColumnComparator(final LineSorter owner) {
        this.owner = owner;
    }

    @Override
    public final int compare(final Object arg0, final Object arg1) {
        final PositionedNode p1 = (PositionedNode) arg0;
        final PositionedNode p2 = (PositionedNode) arg1;
        final int x1 = (int) (p1.getX() + p1.getWidth() / 2.0);
        final int x2 = (int) (p2.getX() + p2.getWidth() / 2.0);
        // For example, x 10 with width 20 gives key 20, and x 30 with width 10 gives key 35. The
        // result is -15, so the first node goes left.
        final int diff = x1 - x2;
        return diff;
    }

}
