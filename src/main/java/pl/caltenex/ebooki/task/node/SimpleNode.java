/*
 * A positioned node that adds nothing to PositionedNode beyond its constructor.
 */
package pl.caltenex.ebooki.task.node;

public final class SimpleNode extends PositionedNode {
	public SimpleNode(Node2 parent, String name, double posX, double posY, double width, double height) {
		super(parent, name, posX, posY, width, height);
	}
}
