/*
 * Builds a ContainerNode that carries only the name and label of another container.
 */
package pl.caltenex.ebooki.task.node;

public class CopyNode extends ContainerNode {

	public CopyNode(ContainerNode node) {
		super(node.getName2(), node.getLabel());
	}
}
