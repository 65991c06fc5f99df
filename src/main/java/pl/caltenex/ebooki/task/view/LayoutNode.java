/*
 * Tree node contract: size, child adding and removing, and parent lookup.
 */
package pl.caltenex.ebooki.task.view;

public interface LayoutNode
{

	public int getWidth2();

	public int getHeight2();

	public void addChild(final LayoutNode child);

	public void removeChild(final LayoutNode child);

	public LayoutNode getParent3();
}
