/*
 * Container for radio children: when one child reports selection, every other child is set to
 * unselected.
 */
package pl.caltenex.ebooki.task.node;

import java.util.Vector;

public class RadioGroupNode2 extends ContainerNode {
	
	@Override
	public final void onChildSelected(GroupChildNode child)
	{
	
		RadioNode hitNode = (RadioNode) child;
	
		System.out.println( "RadioGroupNode hitNodeSelected "+ hitNode );
		
		// The cast assumes every child is a RadioNode, so a child of another type throws
		// ClassCastException here.
		for (RadioNode ite : (Vector<RadioNode>) getChildren2()) {
			System.out.println( "RadioGroupNode hitNodeSelected ite "+ ite );
			if (ite != hitNode) {				
				ite.setSelected(false);				
			}
		}
	}
	
	 
		public RadioGroupNode2(ContainerNode group) {
			super (group.getName2(), group.getLabel());
		}
}
