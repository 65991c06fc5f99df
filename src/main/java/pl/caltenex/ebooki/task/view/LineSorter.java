/*
 * Sorts a Vector of PositionedNodes in place into reading order, using LineComparator's vertical
 * bands for lines and ColumnComparator inside each line.
 */
package pl.caltenex.ebooki.task.view;

import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import pl.caltenex.ebooki.task.node.PositionedNode;

public final class LineSorter {

    /**
     * Reorders the nodes into reading order: lines from top to bottom,
     * each line from left to right.
     */
    public final void sortIntoLines(final Vector v) {
        final Vector temp = new Vector();
        final LineComparator lc = new LineComparator(this);
        final ColumnComparator cc = new ColumnComparator(this);
        Vector line;
        PositionedNode p;
        while (v.size() > 0) {
            Collections.sort(v, lc);
            line = new Vector();
            p = (PositionedNode) v.remove(0);
            line.add(p);
            AppUtils.logDebug("new line");
            // After the sort, every node in p's band is at the front, so collecting stops at the
            // first node from another band; e.g. keys 101 and 105 form one line and 130 starts the
            // next.
            while ((v.size() > 0) && (LineComparator.compareVertically(p, (PositionedNode) v.firstElement()) == 0)) {
                line.add(v.remove(0));
                AppUtils.logDebug("element");
            }
            Collections.sort(line, cc);

            for (Iterator i = line.iterator(); i.hasNext();) {
                temp.add(i.next());
            }
        }
        // Results collect in temp first; the caller's Vector ends up holding the same nodes
        // reordered, and an empty one stays empty.
        v.removeAllElements();
        for (Iterator i = temp.iterator(); i.hasNext();) {
            v.add(i.next());
        }

    }

}
