/*
 * Models a tappable area that the learner should select if it is toggleable and leave alone
 * otherwise. The constructor resolves three backgrounds, each either a colour or an asset bitmap,
 * which the HitAreaView shows for the normal, hint and checked looks. showAnswer toggles between
 * showing the hint and resetting, and check and uncheck snapshot the selection. getState2 and
 * setState2 store the selection plus a CheckState.
 */
package pl.caltenex.ebooki.task.node;

import android.content.Context;

import java.io.IOException;

import pl.caltenex.ebooki.task.view.Answerable;
import pl.caltenex.ebooki.task.view.AppUtils;
import pl.caltenex.ebooki.task.view.HitAreaView;

public final class HitAreaNode extends PositionedNode implements Answerable {
	private boolean toggleable;
	public boolean selected;
	private boolean expanded;
	private boolean savedSelected;
	/**
	 * Each holds whatever AppUtils returns: a parsed colour for values starting with "#",
	 * otherwise a bitmap drawable loaded from the assets.
	 */
	private Object normalBackground, hintBackground, checkedBackground;
	
	public HitAreaNode(Context context, Node2 parent, String nodeName, double posX, double posY,
			double width, double height, String hintBackground, String normalBackground, String checkedBackground,
			boolean toggleable) throws IOException {
		super(parent, nodeName, posX, posY, width, height);
		setName(nodeName);
		this.toggleable=toggleable;
		// Any parse failure is rethrown as IllegalArgumentException, so a bad colour stops
		// construction.
		if (hintBackground.startsWith("#")) {
			try {
				this.hintBackground=AppUtils.parseColor(hintBackground);
			} catch (Exception e) {
				e.printStackTrace();
				throw new IllegalArgumentException("Error while parsing HitAreaNode backgroudn values");
			}
		} else {
			this.hintBackground=AppUtils.getBitmapDrawableFromAssetMode(hintBackground, context, true);
		}
		if (normalBackground.startsWith("#")) {
			try {
				this.normalBackground=AppUtils.parseColor(normalBackground);
			} catch (Exception e) {
				e.printStackTrace();
				throw new IllegalArgumentException("Error while parsing HitAreaNode backgroudn values");
			}
		} else {
			this.normalBackground=AppUtils.getBitmapDrawableFromAssetMode(normalBackground, context, true);
		}
		if (checkedBackground.startsWith("#")) {
			try {
				this.checkedBackground=AppUtils.parseColor(checkedBackground);
			} catch (Exception e) {
				e.printStackTrace();
				throw new IllegalArgumentException("Error while parsing HitAreaNode backgroudn values");
			}
		} else {
			this.checkedBackground=AppUtils.getBitmapDrawableFromAssetMode(checkedBackground, context, true);
		}
	}
	
	public Object getHintBackground() {
		return hintBackground;
	}

	@Override
	public void showAnswer() {
		if (expanded) {
			reset();
		} else {
			showHint();
		}
	}

	@Override
	public boolean isCorrect() {
		// Correct when selected equals toggleable: a toggleable area must be selected, and any
		// other must not be.
		return (toggleable&&selected)||(!toggleable&&!selected);
	}
	
	@Override
	public boolean refreshView() {
		// Only a selected toggleable area is locked, and that lock is what isAnswerShown reports;
		// an unselected area keeps its current background.
		if (toggleable&&selected) {
			((HitAreaView)getView()).applyBackground(this.checkedBackground);
			((HitAreaView)getView()).lock();
		} else if (selected) {
			((HitAreaView)getView()).applyBackground(normalBackground);
		}
		return toggleable&&selected;
	}

	@Override
	public void reset() {
		((HitAreaView)getView()).clearBackground();
		selected=false;
		expanded=false;
		((HitAreaView)getView()).unlock();
	}

	@Override
	public void showHint() {
		expanded=true;
		if (toggleable) {
			selected=true;
			((HitAreaView)getView()).applyBackground(this.checkedBackground);
		} else {
			// For non-toggleable areas, reset clears expanded, so isChecked stays false.
			reset();
		}
	}

	@Override
	public void check() {
		savedSelected=selected;
	}

	@Override
	public void uncheck() {
		// The view is refreshed because this changes selected directly.
		selected=savedSelected;
		((HitAreaView)getView()).refresh();
	}

	@Override
	public boolean isChecked() {
		return expanded;
	}

	@Override
	public boolean isAnswerShown() {
		return ((HitAreaView)getView()).isLocked();
	}

	@Override
	public NodeStateBean getState2() {
		AppUtils.logDebug("HitAreaNode: getState(): start");
		// While a hint is shown, the selection on screen comes from showHint, so the value saved
		// is the snapshot taken by check.
		boolean selected2=this.expanded?this.savedSelected:this.selected;
		CheckState state=CheckState.normal;
		if(this.isAnswerShown()){
			state=CheckState.checked;
		}else if(this.expanded){
			state=CheckState.hint;
		}
		NodeStateBean ret=new NodeStateBean(getName2(), selected2+"",state);
		AppUtils.logDebug("HitAreaNode: getState(): end: "+ret);
		return ret;
	}
		
	@Override
	public void setState2(NodeStateBean stateBean) {
		AppUtils.logDebug("HitAreaNode: setState(): start "+stateBean);
		// The view is refreshed with the restored selection before any checked or hint state is
		// replayed on top.
		selected=Boolean.parseBoolean(stateBean.value);
		((HitAreaView)getView()).refresh();
		if (stateBean.state==CheckState.checked) {
			refreshView();
		} else if (stateBean.state==CheckState.hint) {
			// The restored choice is saved before showHint replaces it with the hint.
			check();
			showHint();
		}
		AppUtils.logDebug("HitAreaNode: setState(): end");
	}

}
