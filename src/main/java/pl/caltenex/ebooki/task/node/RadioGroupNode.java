/*
 * Makes a ContainerNode single-choice: selecting one child deselects all the others.
 */
package pl.caltenex.ebooki.task.node;

import java.util.Enumeration;

public class RadioGroupNode extends ContainerNode {

	/* (non-Javadoc)
	 * @see pl.caltenex.ebooki.task.node.ContainerNode#onChildSelected(pl.caltenex.ebooki.task.node.GroupChildNode)
	 */
	@Override
	public final void onChildSelected(GroupChildNode child) {
		// Every child must be a HitNode or the casts throw; deselecting never comes back here, as
		// HitNode reports only selections.
		final HitNode selected=(HitNode)child;
		final Enumeration enum1=getChildren2().elements();
		while (enum1.hasMoreElements()) {
			final HitNode unselect=(HitNode)enum1.nextElement();
			if (unselect!=selected) {
				unselect.setSelected(false);
			}
		}
	}

	/**
	 * Starts with no children; only name and label are copied.
	 */
	public RadioGroupNode(ContainerNode parent) {
		super(parent.getName2(), parent.getLabel());
	}
}
