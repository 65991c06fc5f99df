/*
 * Radio button node inside a group that tracks whether it is selected and whether it is expected
 * to be, and reports each new selection to its parent through onChildSelected. A saved copy of the
 * selection supports checking. getState2 and setState2 map the selection and the group's checked
 * and answer-shown flags to a NodeStateBean.
 */
package pl.caltenex.ebooki.task.node;

import pl.caltenex.ebooki.task.view.AppUtils;
import pl.caltenex.ebooki.task.view.ToggleView;

public final class RadioNode extends GroupChildNode {

    /** whether this radio button is marked as selected. */
    private boolean selected;

    /**  whether this radio button is marked as expected to be selected. */
    private boolean initiallySelected;

    /**
     * Selection copied by saveState and put back by restoreState; getState2 stores it while the
     * group is checked.
     */
    private boolean savedSelected;

    /**
     * Set by markCommitted and cleared by unmarkCommitted; it is read only through isPending.
     */
    private boolean pending;

    public RadioNode(Node2 parent, 
            String name, 
            double x, double y, double width, double height,
            String label, boolean selected) {

        super(parent, name, x, y, width, height, label);

        this.initiallySelected = selected;
    }

    public final boolean isSelected() {
        return selected;
    }

    public final void setSelected(boolean selected) {
        AppUtils.logDebug("RadioNode setSelected " + selected + "  groupNode:" +
                getParent2());
        this.selected = selected;
        // Only a selection is reported to the parent; a deselection is not.
        if (selected && getParent2() != null ) {
            getParent2().onChildSelected(this);
        }
        refreshView();
    }

    @Override
    public final boolean isValid() {
        // A button is right when its selection equals the expected one, so an unselected button
        // that should stay off also counts.
        return (selected && initiallySelected)
            || (!selected && !initiallySelected);
    }

    @Override
    public final boolean isSatisfied() {
        return (selected && initiallySelected)
            || (!selected && !initiallySelected);
    }

    @Override
    public final void reset() {
        setSelected(false);
    }

    /**
     * Restores the expected selection and notifies the group for the button that is meant to be
     * selected.
     */
    @Override
    public final void applyDefault() {
        if (initiallySelected) {
            setSelected(true);
        } else {
            setSelected(false);
        }
    }

    private void refreshView() {
        ((ToggleView)getView()).refresh();
    }

    @Override
    public final void saveState() {
        savedSelected = selected;
    }

    @Override
    public final void restoreState() {
    	// Assigns the field directly instead of calling setSelected, so the group is not told
    	// about the restored selection.
    	selected = savedSelected;
    	refreshView();
    }

    public final boolean isPending() {
        return pending;
    }

    @Override
    public final void markCommitted() {
    	pending = true;
    }

    @Override
    public final void unmarkCommitted() {
    	pending = false;
    }

    @Override
    public final NodeStateBean getState2() {
     	AppUtils.logDebug("RadioNode: getState(): start");
        boolean val = selected;
        // While the group is checked, the saved selection is stored, which keeps the value from
        // before checking.
        if (getParent2().isChecked()) {
            val = savedSelected;
        }
        CheckState state = CheckState.normal;
        if (getParent2().isAnswerShown()) {
            state = CheckState.checked;
        } else if (getParent2().isChecked()) {
            state = CheckState.hint;
        }
        NodeStateBean res = new NodeStateBean(getName2(), 
                val+"", 
                state);
        AppUtils.logDebug("RadioNode: getState(): end: " + res);
        return res;
    }

    @Override
    public final void setState2(NodeStateBean ns) {
        AppUtils.logDebug("RadioNode: setState(): start " + ns);
        // parseBoolean returns true only for "true" in any letter case, and false for anything
        // else, including null.
        setSelected(Boolean.parseBoolean(ns.value));
        if (ns.state == CheckState.checked) {
            getParent2().refreshView();
        } else if (ns.state == CheckState.hint) {
            // A group already opened by an earlier child keeps that child's saved selection.
            if (getParent2().isChecked()) saveState(); else getParent2().check();
            getParent2().showHint();
        }
        AppUtils.logDebug("RadioNode: setState(): end");
    }



}
