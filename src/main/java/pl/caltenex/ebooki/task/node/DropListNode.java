/*
 * Backs a drop-down answer. options hold labelled FlagItems, the DropDownView text is the
 * learner's choice, and the answer is correct when that text equals the label of a flagged option.
 * showAnswer toggles between showing the first flagged label and clearing the text, while check
 * and uncheck keep a snapshot of the text in savedSelection. getState2 and setState2 store the
 * choice as an option index plus a CheckState. On restore, setState2 replays either refreshView or
 * check followed by showHint.
 */
package pl.caltenex.ebooki.task.node;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import pl.caltenex.ebooki.BookUtils;
import pl.caltenex.ebooki.task.view.Answerable;
import pl.caltenex.ebooki.task.view.AppUtils;
import pl.caltenex.ebooki.task.view.BackgroundView;
import pl.caltenex.ebooki.task.view.DropDownView;
import pl.caltenex.ebooki.task.view.ViewBinder;

public final class DropListNode extends PositionedNode implements Answerable,ViewBinder {
	private Vector options=new Vector();
	private boolean open=false;
	/**
	 * Non-null only between check and uncheck; getState2 reads it to report the hint state and to
	 * store the choice made before the hint.
	 */
	private String savedSelection;
	private BackgroundView listener;
	private String label;
	
	public DropListNode(Node2 parent, double posX, double posY, double width, double height,String label, String name2) {
		super(parent, name2, posX, posY, width, height);
		this.label=label;
	}
	
	@Override
	public String getLabel() {
		return label;
	}

	public void addOption(String text, boolean correct) {
		options.add(new FlagItem(text,correct));
	}
	
	public String[] getOptionValues() {
		// Labels come back in insertion order; with no options the array is empty.
		String[] output=new String[options.size()];
		for (int i=0; i<output.length; i++) {
			AppUtils.logDebug("OPTION "+i+"  VALUE "+((FlagItem)options.elementAt(i)).label);
			output[i]=((FlagItem)options.elementAt(i)).label;
		}
		return output;
	}
	
	private boolean hasSelectedOption() {
		final DropDownView view=(DropDownView)this.getView();
		final String answer=view.getText();
		Enumeration enum1=options.elements();
		while(enum1.hasMoreElements()){
			FlagItem item=(FlagItem)enum1.nextElement();
			// Any flagged option can match, and the match is exact and case-sensitive: with a
			// flagged "Paris", the text "paris" is wrong.
			if(item.selected&&item.label.compareTo(answer)==0){
				return true;
			}
		}
		return false;
	}

	/**
	// Answerable interface
	**/
	@Override
	public boolean isCorrect() {
		return hasSelectedOption();
	}

	@Override
	public boolean refreshView() {
		// Only a correct answer locks focus, and isAnswerShown reads that lock.
		final boolean correct=hasSelectedOption();
		if (correct) {
			((DropDownView)getView()).lockFocus();
			if (listener!=null) { listener.applyPrimaryBackground(); }
		} else {
			if (listener!=null) { listener.applySecondaryBackground(); }
		}
		return correct;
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
		final DropDownView view=(DropDownView)getView();
		if (listener!=null) { listener.clearBackground(); }
		// Reset empties the text and unlocks focus, so isAnswerShown becomes false again.
		view.setText("");
		open=false;
		((DropDownView)getView()).unlockFocus();
	}
	
	@Override
	public void showHint() {
		open=true;
		if (listener!=null) { listener.clearBackground(); }
		final DropDownView view=(DropDownView)getView();
		final Enumeration element=options.elements();
		while (element.hasMoreElements()) {
			// Only the first flagged label is shown; with no flagged option the text is left as it
			// was.
			FlagItem item=(FlagItem)element.nextElement();
			AppUtils.logDebug("DROPDOWN iterating "+item.label+"  valid "+item.selected);
			if (item.selected) {
				view.setText(item.label);
				break;
			}
		}
	}

	@Override
	public void bindTo(BackgroundView listener) {
		this.listener=listener;
	}
	
	@Override
	public void check(){
		// Snapshots the current text so uncheck can put it back after a hint.
		savedSelection=((DropDownView)getView()).getText();
	}
	

	@Override
	public void uncheck(){
		((DropDownView)getView()).setText(savedSelection);
		savedSelection=null;
	}
	
	@Override
	public boolean isChecked() {
		return open;
	}

	
	/**
	 * is committed
	 **/
	@Override
	public boolean isAnswerShown() {
		return ((DropDownView)getView()).isLocked();
	}
	/**
	* Get the current state of this element
	* @return current state of this element
	*/
	@Override
	public NodeStateBean getState2() {
		BookUtils.log("DropListNode: getState(): start");
		// A pending snapshot wins over the view text, so a hint shown on screen is not saved as
		// the choice.
		String stateString=this.savedSelection;
		BookUtils.log("DropListNode: getState(): stateString currStateString:"+stateString);
		if (stateString==null) {
			stateString=((DropDownView)getView()).getText();
			BookUtils.log("DropListNode: getState(): stateString selected:"+stateString);
		}
		if (stateString==null) {
			stateString="";
		}
		BookUtils.log("DropListNode: getState(): stateString final:"+stateString);
	
		// The value is the position of the first option with the same label, or -1 when none
		// matches, such as for empty text: with options a, b, c and text b it is 1.
		int indexOf=-1;
		for (Iterator it = options.iterator(); it.hasNext();) {
			final FlagItem item = (FlagItem) it.next();
			if(item.label.compareTo(stateString)==0) {
				indexOf=options.indexOf(item);
				break;
			}
		}
		
		BookUtils.log("DropListNode: getState(): stateString indexOf:"+indexOf);

		CheckState state=CheckState.normal;
		if (isAnswerShown()) {
			state=CheckState.checked;
		}else if (savedSelection!=null) {
			state=CheckState.hint;
		}
		NodeStateBean ret=new NodeStateBean(getName2(), indexOf+"",state);
		BookUtils.log("DropListNode: getState(): end: "+ret);
		return ret;
	}
	
	/**
	* Set the new state of this element
	* @param stateBean state to set
	*/
	@Override
	public void setState2(NodeStateBean stateBean) {
		BookUtils.log("DropListNode: setState(): start "+stateBean);
		//Set according to value
		int indexOf=Integer.parseInt(stateBean.value);
		String currStateString;
		if (indexOf>=0) {
			currStateString=((FlagItem)this.options.get(indexOf)).label;
			((DropDownView)getView()).setText(currStateString);
		}
		//Set according to state
		if (stateBean.state==CheckState.checked) {
			refreshView();
		} else if (stateBean.state==CheckState.hint) {
			// The restored choice is saved first, because showHint then overwrites the text with the
			// correct option.
			check();
			showHint();
		}
		BookUtils.log("DropListNode: setState(): end");
	}
}
