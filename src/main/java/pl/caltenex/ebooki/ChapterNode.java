/*
 * Builds a tree of chapter and note nodes that is flattened into list rows. countVisible gives how
 * many rows a subtree takes, and getNodeAt walks the tree with those same counts to turn a row
 * index back into a node, so the two must agree on which nodes are shown.
 */
package pl.caltenex.ebooki;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pl.caltenex.ebooki.notes.Note;

public final class ChapterNode {
    final MBookActivity activity;
    public String title;
    public boolean expanded;
    public List children;
    public Note note;
    public Chapter data;

    public ChapterNode(MBookActivity activity) {
        this.activity = activity;
        this.title = null;
        this.expanded = false;
        this.children = new ArrayList();
        this.note = null;
        this.data = null;
    }

    /**
     * A note node is one row on its own; any other node adds a row only if it has a title, plus
     * its children's rows when expanded.
     */
    public final int countVisible() {
        int sum;
        if(this.note != null) {
            sum = 1;
        } else {
            sum = 0;

            if(this.title != null) {
                ++sum;
            }

            if(this.expanded) {
                Iterator it = this.children.iterator();

                while(it.hasNext()) {
                    ChapterNode child = (ChapterNode)it.next();
                    sum += child.countVisible();
                }
            }
        }

        return sum;
    }

    /**
     * Example: an untitled expanded root with titled child A (expanded, two notes) and collapsed
     * B; row 2 descends into A, spends one row on A's title and lands on A's second note. The
     * result is always a ChapterNode; an index no child holds returns the last node reached.
     */
    public final Object getNodeAt(int i) {
        int index = i;
        ChapterNode parent = this;
        // descend into the child that holds the index; stop when none does
        search:
        while(parent.title == null || index > 0) {
            if(parent.title != null) {
                --index;
            }

            int sum = 0;
            Iterator it = parent.children.iterator();

            while(it.hasNext()) {
                ChapterNode child = (ChapterNode)it.next();
                int count = child.countVisible();
                if(index - sum < count){
                    index -= sum;
                    parent = child;
                    continue search;
                }
                sum += count;
            }

            break;
        }

        return parent;
    }
}
