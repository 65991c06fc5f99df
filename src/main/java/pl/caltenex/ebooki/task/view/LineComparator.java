package pl.caltenex.ebooki.task.view;

import java.util.Comparator;

import pl.caltenex.ebooki.task.node.PositionedNode;

final class LineComparator implements Comparator {

    final LineSorter owner;
    LineComparator(final LineSorter owner) {
        this.owner = owner;
    }

    @Override
    public final int compare(final Object arg0, final Object arg1) {
        return compareVertically((PositionedNode) arg0, (PositionedNode) arg1);
    }

    /**
     * The key is y + height / 2 truncated to int. Keys in the same band of 10 (key floor-divided
     * by 10) compare as equal. For example, keys 100 and 109 give 0, and 100 and
     * 110 give -1.
     */
    public static int compareVertically(final PositionedNode p1, final PositionedNode p2) {
        int y1 = (int) (p1.getY() + p1.getHeight() / 2.0);
        int y2 = (int) (p2.getY() + p2.getHeight() / 2.0);
        final int diff = Integer.compare(Math.floorDiv(y1, 10), Math.floorDiv(y2, 10));
        return diff;
    }

}
