package pl.caltenex.ebooki.task.node;

import pl.caltenex.ebooki.task.view.AppUtils;
import pl.caltenex.ebooki.task.view.RingView;

/**
* Represents single radio or checkbox into unit test with state. Can be checked or unchecked. By default is not checked
*/
public final class HitNode extends GroupChildNode {
	private boolean committed;
	private int code;
	private double priority;
	private boolean required=false;
	private boolean selected=false;
	private boolean savedSelected;
	/**
	* Set the answer as checked or unchecked
	* @param flag set as checked
	*/
	public void setSelected(boolean flag) {
		// The group is told only when the node becomes selected, which keeps RadioGroupNode's
		// deselect loop from recursing.
		AppUtils.logDebug("HitNode setSelected "+flag+"  groupNode:"+getParent2());
		selected=flag;
		if (selected&&getParent2()!=null) {
			getParent2().onChildSelected(this);
		}
		refreshView();
	}
		
	public HitNode(Node2 parent, String name, double posX, double posY,
			double width, double height, double priority, String colorcode, String key, boolean required) {
		super(parent, name, posX, posY, width, height, key);
		// The colour code is parsed once, at construction.
		code=AppUtils.parseColor(colorcode);
		this.required=required;
		this.priority=priority;
	}
	/**
	* @return the code
	*/
	public int getCode() {
		return code;
	}

	public double getPriority() {
		return priority;
	}

	public boolean isSelected() {
		return selected;
	}

	/** GroupChildNode implementation **/
	@Override
	public boolean isValid() {
		// Correct when selected equals required.
		return (selected&&required)||(!selected&&!required);
	};
	
	@Override
	public boolean isSatisfied() {
		return (selected&&required)||(!selected&&!required);
	};
	
	@Override
	public void reset() {
		setSelected(false);
	}

	@Override
	public void applyDefault() {
		// The default shows the expected answer.
		if (required) {
			setSelected(true);
		} else {
			setSelected(false);
		}
	}

	private void refreshView() {
		((RingView)getView()).updateBackground();
	}

	@Override
	public void saveState() {
		savedSelected=selected;
	}

	@Override
	public void restoreState() {
		selected=savedSelected;
		refreshView();
	}

	public boolean isCommitted() {
		return committed;
	}
	
	@Override
	public void markCommitted() {
		committed=true;
	}

	@Override
	public void unmarkCommitted() {
		committed=false;
	}

	@Override
	public NodeStateBean getState2() {
		AppUtils.logDebug("HitNode: getState(): start");
		// Needs the group parent set. While the group is open, the saved choice is reported
		// instead of the hint.
		boolean selected2=getParent2().isChecked()?this.savedSelected:this.selected;
		CheckState state=CheckState.normal;
		if(getParent2().isAnswerShown()){
			state=CheckState.checked;
		}else if(getParent2().isChecked()){
			state=CheckState.hint;
		}
		NodeStateBean ret=new NodeStateBean(getName2(), selected2+"",state);
		AppUtils.logDebug("HitNode: getState(): end: "+ret);
		return ret;
	}

	@Override
	public void setState2(NodeStateBean stateBean) {
		AppUtils.logDebug("HitNode: setState(): start "+stateBean);
		setSelected(Boolean.parseBoolean(stateBean.value));
		if (stateBean.state==CheckState.checked) {
			// Commit and hint apply to the whole group, so each restored child triggers them again
			// for the group.
			getParent2().refreshView();
		} else if (stateBean.state==CheckState.hint) {
			// The group saves its children's choices before expand applies the defaults. A group
			// already opened by an earlier child keeps that child's saved choice.
			if (getParent2().isChecked()) saveState(); else getParent2().check();
			getParent2().showHint();
		}
		AppUtils.logDebug("HitNode: setState(): end");
	}
}
