/*
 * Positioned node with no behavior beyond its parent, name, position and size.
 */
package pl.caltenex.ebooki.task.node;

public final class PlainNode extends PositionedNode {

    public PlainNode(Node2 parent, String name, 
            double x, double y, double width, double height) {
    	super(parent, name, x, y, width, height);
    }


}
