/*
 * A positioned node that records the two ends of a link as strings. Its constructor takes the node
 * name as the last argument.
 */
package pl.caltenex.ebooki.task.node;

public final class LinkNode extends PositionedNode {

    String first;

    String second;

    public LinkNode(
            Node2 parent,
            double x,
            double y,
            double width,
            double height,
            String first,
            String second,
            String name) {
        // The trailing name argument becomes the id passed to PositionedNode.
        super(parent, name, x, y, width, height);
        this.first = first;
        this.second = second;
    }

    public final String getFirst() {
        return first;
    }

    public final String getSecond() {
        return second;
    }
}
