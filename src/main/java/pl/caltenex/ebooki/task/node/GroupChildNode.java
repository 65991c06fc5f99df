/*
 * Base for the children of a ContainerNode: it keeps a key and a back-reference to the owning
 * group, and declares the hooks the group calls on each child from its Answerable methods.
 */
package pl.caltenex.ebooki.task.node;

public abstract class GroupChildNode extends PositionedNode {
	/**
	 * Set by ContainerNode.addChild; null until the node is added to a group.
	 */
	private ContainerNode parent2;
	private String key;
	
	public GroupChildNode(Node2 parent, String name2, double posX, double posY, double width, double height, String key) {
		super(parent, name2, posX, posY, width, height);
		this.key=key;
	}

	/** GroupChildNode specific properties **/
	public final void setParent(ContainerNode parent) {
		parent2=parent;
	}

	public final ContainerNode getParent2() {
		return parent2;
	}

	public final String getKey() {
		return key;
	}
	
	public abstract boolean isValid();
	public abstract boolean isSatisfied();
	public abstract void reset();
	public abstract void applyDefault();
	public abstract void saveState();
	public abstract void restoreState();
	public abstract void markCommitted();
	public abstract void unmarkCommitted();
}
