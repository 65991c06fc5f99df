/*
 * Groups GroupChildNode children and answers for them as one task item. Each Answerable call fans
 * out to every child in list order. The node keeps two flags: expanded means the hint is shown and
 * is reported by isChecked, and committed means the answer was accepted and is reported by
 * isAnswerShown. An optional bound BackgroundView is tinted to match. Children must be attached
 * with addChild so their back-reference lets them report selections to onChildSelected, and
 * rebuildChildren swaps this node for the subclass chosen by setNodeType.
 */
package pl.caltenex.ebooki.task.node;

import java.util.Enumeration;
import java.util.Vector;

import pl.caltenex.ebooki.task.view.Answerable;
import pl.caltenex.ebooki.task.view.BackgroundView;
import pl.caltenex.ebooki.task.view.ViewBinder;

public class ContainerNode extends Node2 implements Answerable,ViewBinder {
	private Vector children2=new Vector();
	private String label;
	private BackgroundView listener;
	private boolean expanded=false, committed=false;
	/**
	 * Defaults to this base class, so a plain ContainerNode never replaces itself in
	 * rebuildChildren.
	 */
	private Class nodeType=ContainerNode.class;
	
	public ContainerNode(String name2, String label) {
		setName(name2);
		this.label=label;
	}

	public final void setNodeType(Class type) {
		nodeType=type;
	}

	public final Vector getChildren2() {
		return children2;
	}

	/**
	 * Runs only when nodeType differs from the runtime class, and a type not listed below does
	 * nothing. The replacement is built from this node and the parent puts it in this node's
	 * place.
	 */
	public final void rebuildChildren() {
		if (nodeType!=getClass()) {
			if (nodeType==RadioGroupNode2.class) {
				final RadioGroupNode2 group2=new RadioGroupNode2(this);
				getParent().replaceChild(this,group2);
			} else if (nodeType==RadioGroupNode.class) {
				final RadioGroupNode group=new RadioGroupNode(this);
				getParent().replaceChild(this, group);
			} else if (nodeType==CopyNode.class) {
				final CopyNode copy=new CopyNode(this);
				getParent().replaceChild(this,copy);
			}
		}
	}

	public final void addChild(GroupChildNode child) {
		children2.add(child);
		// Sets the back-reference children use to reach onChildSelected; adding the same child
		// twice lists it twice.
		child.setParent(this);
	}

	public void onChildSelected(GroupChildNode child) {
		//do nothing - to be overridden
	}
	
	// ViewBinder and Answerable interfaces
	@Override
	public final String getLabel() {
		return label;
	}
	
	@Override
	public final void bindTo(BackgroundView listener) {
		this.listener=listener;
	}
	
	@Override
	public final boolean isCorrect() {
		Enumeration enum1=children2.elements();
		while(enum1.hasMoreElements()){
			GroupChildNode child=(GroupChildNode)enum1.nextElement();
			if (!child.isValid()) { return false; }
		}
		return true;
	}

	@Override
	public final boolean refreshView() {
		Enumeration enum1=children2.elements();
		while(enum1.hasMoreElements()){
			GroupChildNode child=(GroupChildNode)enum1.nextElement();
			if (!child.isSatisfied()) {
				if (listener!=null) { listener.applySecondaryBackground(); }
				return false;
			}
		}
		committed=true;
		Enumeration enum2=children2.elements();
		while(enum2.hasMoreElements()){
			GroupChildNode child=(GroupChildNode)enum2.nextElement();
			child.markCommitted();
		}
		if (listener!=null) { listener.applyPrimaryBackground(); }
		return true;
	}

	@Override
	public final void showAnswer() {
		if (expanded) {
			reset();
		} else {
			showHint();
		}
	}

	@Override
	public final void reset() {
		Enumeration enum1=children2.elements();
		while(enum1.hasMoreElements()){
			GroupChildNode child=(GroupChildNode)enum1.nextElement();
			child.reset();
		}
		if (listener!=null) { listener.clearBackground(); }
		expanded=false;
		committed=false;
		Enumeration enum3=children2.elements();
		while(enum3.hasMoreElements()){
			GroupChildNode child=(GroupChildNode)enum3.nextElement();
			child.unmarkCommitted();
		}
	}

	@Override
	public final void showHint() {
		expanded=true;
		Enumeration enum1=children2.elements();
		while(enum1.hasMoreElements()){
			GroupChildNode child=(GroupChildNode)enum1.nextElement();
			child.applyDefault();
		}
		if (listener!=null) { listener.clearBackground(); }
	}

	@Override
	public final void check() {
		Enumeration enum1=children2.elements();
		while(enum1.hasMoreElements()){
			GroupChildNode child=(GroupChildNode)enum1.nextElement();
			child.saveState();
		}
	}

	@Override
	public final void uncheck() {
		Enumeration enum1=children2.elements();
		while(enum1.hasMoreElements()){
			GroupChildNode child=(GroupChildNode)enum1.nextElement();
			child.restoreState();
		}
	}

	@Override
	public final boolean isChecked() {
		return expanded;
	}
	
	@Override
	public final boolean isAnswerShown() {
		return committed;
	}
}
