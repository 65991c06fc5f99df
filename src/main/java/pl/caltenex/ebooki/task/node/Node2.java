package pl.caltenex.ebooki.task.node;

import java.util.Iterator;
import java.util.Vector;

import pl.caltenex.ebooki.task.view.AppUtils;
import pl.caltenex.ebooki.task.view.NodeView;

/**
 *	Node of the book description tree.
 */
public class Node2 {
	
	/**
	 * Array with child nodes
	 */
	private Vector children = new Vector();

	/**
	 * Type of the node
	 */
	private String typeName;	
	
	/**
	 * Parent of the node
	 */
	protected Node2 parent;

	/**
	 * View bound to to the node
	 */
	private NodeView view;
	
	/**
	 * Content name/description or id of the element that the node presents
	 */
	private String name;
	
	/**
	 * Creates instance of Node with given type and name
	 * @param type - type of the node
	 * @param name - id of the node
	 */
	public Node2( String type, String name ) {
		typeName = type;
		parent=null;
		this.name=name;
	}
	
	public Node2() {
		// The type name is the runtime class name, and name and parent stay null.
		typeName = this.getClass().getName();
	}
	
	/**
	 * Frees resources used by node
	 */
	public void dispose()	{
		//dispose children
		for ( Iterator iter = children.iterator();iter.hasNext(); ){
			// Children are disposed before the list is cleared. This node is not removed from its
			// parent's children.
			Node2 n = (Node2)iter.next();
			n.dispose();
		}
		//clear children
		children.clear();
		//dispose bound view
		if ( view != null ) 
			{
			view.release();
		view=null;
		}
		parent = null;
	}	

	/**
	 * Returns array with child nodes
	 * @return array with child nodes
	 */
	public final Vector getChildren() {
		// This is the live list, so changes made through it affect this node.
		return children;
	}
	
	/**
	 * Returns view bound to the node
	 * @return view bound to the node
	 */
	public final NodeView getView() {
		return view;
	}
	
	/**
	 * Sets node view
	 * @param view view to be bound to the node
	 */
	public final void setView( NodeView view ) {
		this.view=view;
	}
	
	/**
	 * Return type of the node
	 * @return String with type id of the node
	 */
	public final String getTypeName() {
		return typeName;
	}
	
	/**
	 * Returns node id
	 * @return String with node id
	 */
	public final String getName2() {
		return name;
	}
	
	/** 
	 * Returns parent of the node
	 * @return Node2 object that is parent of the node or null for top node
	 */
	public final Node2 getParent(){
		return parent;
	}

	/**
	 * Sets parent to the node
	 * @param parent parent of the node
	 */
	public final void setParent( Node2 parent ) {
		this.parent = parent;
	}

	/**
	 * Sets node id
	 * @param name String with id of the node
	 */
	public final void setName( String name ){
		this.name = name;
	}
	
	public void addChild( Node2 child ) {
		AppUtils.logDebug( "Node add child "+child.getClass().getName().toString());
		// Does not set the child's parent.
		children.add( child );
	}

	/**
	* Returns node state bean
	* @return null for uninteractive nodes
	*/
	public NodeStateBean getState2() {
		AppUtils.logDebug( "getState() not implemented for this node");
		return null;
	}
	
	public void setState2( NodeStateBean nsb ){
		AppUtils.logDebug( "setState(NodeStateBean nsb) not implemented for this node");
	}

	/**
	 * Keeps the child's position. found is located with equals, and an IllegalArgumentException is
	 * thrown when it is not a child. The replacement's parent is not set.
	 */
	public final void replaceChild(Node2 found, Node2 nnew) {
		
		if (nnew==null) throw new IllegalArgumentException("Replacement cannot be null!"); 		
		
		int indexOfFound = children.indexOf(found);
			
		if (indexOfFound<0) throw new IllegalArgumentException("Original cannot be null!");	

		children.remove(indexOfFound);
		children.add(indexOfFound, nnew);
	}		
}
