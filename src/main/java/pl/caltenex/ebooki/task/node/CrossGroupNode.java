/*
 * Models a crossword-style grid of CrossFieldNode fields and answers for it as one task item.
 * addCrossField places each field from a column and row number using the cell size and margins.
 * attachViews then gives every field an InputView, and nextSelectable lets input move forward to
 * the next open field. Answerable calls fan out to every field in insertion order: open records
 * that answers are shown, done records that the group was accepted, and an optional BackgroundView
 * is tinted to match.
 */
package pl.caltenex.ebooki.task.node;

import android.content.Context;

import java.util.Enumeration;
import java.util.Vector;

import pl.caltenex.ebooki.BookUtils;
import pl.caltenex.ebooki.task.view.Answerable;
import pl.caltenex.ebooki.task.view.BackgroundView;
import pl.caltenex.ebooki.task.view.InputView;
import pl.caltenex.ebooki.task.view.LineSorter;
import pl.caltenex.ebooki.task.view.SimpleView;
import pl.caltenex.ebooki.task.view.ViewBinder;

public final class CrossGroupNode extends PositionedNode implements Answerable,ViewBinder {
	boolean hidden;
	double posX;
	double posY;
	double width2;
	double height2;
	double rowHeight;
	double columnWidth;
	double marginTop;
	double marginLeft;
	double spacing;
	/**
	 * Fields in insertion order; this list, not the inherited child list, drives every loop here
	 * and the order seen by nextSelectable.
	 */
	private Vector children3=new Vector();
	private boolean open, done;
	private String label;
	private BackgroundView listener;

	/**
	 * cellwidth and cellheight become columnWidth and rowHeight, and cellMarginWidth and
	 * cellMarginHeight become marginLeft and marginTop; posX and posY are kept both here and in
	 * the superclass.
	 */
	public CrossGroupNode(Node2 parent,String name2, String label, double posX, double posY, double width, double height,
			double cellwidth, double cellheight, double cellMarginWidth,double cellMarginHeight, double spacing, boolean hidden) {
		super(parent, name2, posX, posY, width, height);
		this.posX=posX;
		this.posY=posY;
		this.label=label;
		this.width2=width;
		this.height2=height;
		this.rowHeight=cellheight;
		this.columnWidth=cellwidth;
		this.marginTop=cellMarginHeight;
		this.marginLeft=cellMarginWidth;
		this.spacing=spacing;
		this.hidden=hidden;
	}

	public void addCrossField(String fieldName, double colNr, double rowNr, double length, String expectedValue) {
		BookUtils.log("addCrossField:"+length+"  "+expectedValue);

		// Each step is one cell plus its margin: with columnWidth 30, marginLeft 5 and colNr 2, x
		// is 70; with rowHeight 20, marginTop 4 and rowNr 3, y is 72. The length is truncated to
		// int, so 4.9 becomes 4.
		final CrossFieldNode field=new CrossFieldNode(this,colNr*(this.columnWidth+this.marginLeft), (this.rowHeight+this.marginTop)*rowNr,
				columnWidth, rowHeight,spacing,fieldName, expectedValue,(int)length);
		
		// The field goes into children3 and is also registered through the inherited addChild.
		children3.add(field);
		this.addChild(field);
	}

	public void setCrossFieldSelected(String fieldName, boolean flag) {
		// Only the first field whose name matches exactly is changed; an unknown name changes
		// nothing.
		Enumeration enum1=(Enumeration)children3.elements();
		while(enum1.hasMoreElements()){
			CrossFieldNode field=(CrossFieldNode)enum1.nextElement();
			if (field.getName2().compareTo(fieldName)==0) {
				field.setEnabled(flag);
				break;
			}
		}
	}

	public CrossFieldNode nextSelectable(CrossFieldNode currField) {
		int field=children3.indexOf(currField);
		// An unknown field or the last field has no successor. The search runs forward only, skips
		// disabled fields and those whose isChecked is true, and does not wrap to the start.
		if (field==-1||field==children3.size()-1) {
			return null;
		} else {
			for (int i=field+1; i<children3.size(); i++) {
				CrossFieldNode next=(CrossFieldNode)children3.elementAt(i);
				if (next.isEnabled()&&!next.isChecked()) {
					return next;
				}
			}
			return null;
		}
	}
	
	public void attachViews(Context context, SimpleView parent) {
		final LineSorter ls=new LineSorter();
		// LineSorter runs over children3 before any view is made; the loop then follows whatever
		// order children3 holds afterwards.
		ls.sortIntoLines(children3);
		
		Enumeration children=children3.elements();
		while (children.hasMoreElements()) {
			CrossFieldNode crossNode=(CrossFieldNode)children.nextElement();
			// Field and view are linked both ways: the view receives the node and the node stores
			// the view.
			InputView view=new InputView(context,crossNode);
			crossNode.setView(view);
			parent.addView(view);
		}
	}
	
	
	// ViewBinder and Answerable interfaces
	@Override
	public String getLabel() {
		return label;
	}
	
	@Override
	public void bindTo(BackgroundView listener) {
		this.listener=listener;
	}

	@Override
	public boolean isCorrect() {
		Enumeration enum1=children3.elements();
		while(enum1.hasMoreElements()){
			final CrossFieldNode field=(CrossFieldNode)enum1.nextElement();
			// isCorrect checks each field's answer, and refreshView tests the same.
			if(!field.checkAnswer()){
				return false;
			}
		}
		return true;		
	}
	
	@Override
	public boolean refreshView() {
		// The first unsatisfied field aborts the commit. done stays unchanged and no field is
		// locked.
		Enumeration enum1=children3.elements();
		while(enum1.hasMoreElements()){
			final CrossFieldNode field=(CrossFieldNode)enum1.nextElement();
			if(!field.isCorrect()){
				if (listener!=null) { listener.applySecondaryBackground(); }
				return false;
			}
		}
		// done is set before the fields are locked.
		done=true;
		Enumeration enum2=children3.elements();
		while(enum2.hasMoreElements()){
			final CrossFieldNode field=(CrossFieldNode)enum2.nextElement();
			field.lockFocus();
		}
		if (listener!=null) { listener.applyPrimaryBackground(); }
		return true;
	}
	
	@Override
	public void showAnswer() {
		if (open) {
			reset();
		} else {
			showHint();
		}
	}
	
	@Override
	public void reset() {
		// Fields are cleared before the background clears. open and done are both
		// reset.
		Enumeration enum2=children3.elements();
		while(enum2.hasMoreElements()){
			final CrossFieldNode field=(CrossFieldNode)enum2.nextElement();
			field.reset();
		}
		if (listener!=null) { listener.clearBackground(); }
		open=false;
		done=false;
		Enumeration enum3=children3.elements();
		while(enum3.hasMoreElements()){
			final CrossFieldNode field=(CrossFieldNode)enum3.nextElement();
			field.unlockFocus();
		}
	}
	
	@Override
	public void showHint() {
		// open is set before the fields show their answers.
		open=true;
		Enumeration enum2=children3.elements();
		while(enum2.hasMoreElements()){
			final CrossFieldNode field=(CrossFieldNode)enum2.nextElement();
			field.showHint();
		}
		if (listener!=null) { listener.clearBackground(); }
	}
	
	@Override
	public void check() {
		Enumeration enum2=children3.elements();
		while(enum2.hasMoreElements()){
			final CrossFieldNode field=(CrossFieldNode)enum2.nextElement();
			field.check();
		}
	}
	
	@Override
	public void uncheck() {
		Enumeration enum2=children3.elements();
		while(enum2.hasMoreElements()){
			final CrossFieldNode field=(CrossFieldNode)enum2.nextElement();
			field.uncheck();
		}
	}

	@Override
	public boolean isChecked() {
		return open;
	}

	@Override
	public boolean isAnswerShown() {
		return done;
	}

}
