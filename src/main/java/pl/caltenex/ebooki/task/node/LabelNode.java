/*
 * Holds fixed text placed at a position in the task; it keeps its own posX, posY and a name2
 * separate from the node name given to the superclass.
 */
package pl.caltenex.ebooki.task.node;

public final class LabelNode extends PositionedNode {
	double posX;
	double posY;
	String name2;
	String text;

	public LabelNode(Node2 parent, String nodeName, String name2, double posX, double posY, double width, double height, String text) {
		super(parent, nodeName,posX, posY,width,height);
		this.posX = posX;
		this.posY = posY;
		this.text = text;
		this.name2=name2;
	}
	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}
	/**
	 * @return the posX
	 */
	public double getPosX() {
		return posX;
	}
	/**
	 * @return the posY
	 */
	public double getPosY() {
		return posY;
	}

}
