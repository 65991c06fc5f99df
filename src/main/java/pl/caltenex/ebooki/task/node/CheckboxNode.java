/*
 * Models a checkbox within a group. It tracks the current selection, the expected selection
 * (checkedByDefault) and a saved copy of the selection kept while a hint is shown. Every selection
 * change goes through setSelected, which redraws the bound CheckboxView, so a view must be bound
 * first. getState2 and setState2 turn this into a NodeStateBean: the selection becomes a "true" or
 * "false" string, and the CheckState is taken from the parent's state.
 */
package pl.caltenex.ebooki.task.node;

import pl.caltenex.ebooki.task.view.AppUtils;
import pl.caltenex.ebooki.task.view.CheckboxView;

public final class CheckboxNode extends GroupChildNode {

    private boolean selected;

    /**
     * Holds the selection copied by saveState and put back by restoreState. While the parent is
     * checked, getState2 stores this copy instead of the live selection.
     */
    private boolean pending;

    private boolean wasChecked;

    private boolean checkedByDefault;

    public CheckboxNode(
            Node2 parent,
            String id,
            double x,
            double y,
            double width,
            double height,
            String realParentId,
            boolean checkedByDefault) {
        super(parent, id, x, y, width, height, realParentId);
        this.checkedByDefault = checkedByDefault;
    }

    public final boolean isSelected() {
        return selected;
    }

    public final void setSelected(boolean selected) {
    	AppUtils.logDebug("HitNode setSelected " + selected);
        this.selected = selected;
        refreshView();
    }

    @Override
    public final boolean isValid() {
        // True when the selection matches the expected state: selected when it should be, or
        // unselected when it should not be.
        return selected && checkedByDefault
                || !selected && !checkedByDefault;
    }

    @Override
    public final boolean isSatisfied() {
        return selected && checkedByDefault
                || !selected && !checkedByDefault;
    }

    @Override
    public final void reset() {
        setSelected(false);
    }

    @Override
    public final void applyDefault() {
        if (checkedByDefault) {
            setSelected(true);
        }
        else {
            setSelected(false);
        }
    }

    private void refreshView() {
        // The cast assumes the bound view is a CheckboxView. Any other view type throws
        // ClassCastException.
        CheckboxView view = (CheckboxView)getView();
        view.refreshState();
    }

    @Override
    public final void saveState() {
        pending = selected;
    }

    @Override
    public final void restoreState() {
        selected = pending;
        refreshView();
    }

    public final boolean isWasChecked() {
        return wasChecked;
    }

    @Override
    public final void markCommitted() {
        wasChecked = true;
    }

    @Override
    public final void unmarkCommitted() {
        wasChecked = false;
    }

    @Override
    public final NodeStateBean getState2() {
        AppUtils.logDebug("CheckboxNode: getState(): start");
        boolean state;
        // While the parent is checked, the box may be showing its default, so the user's selection
        // saved in pending is stored instead.
        if (getParent2().isChecked()) {
            state = pending;
        }
        else {
            state = selected;
        }
        CheckState appState = CheckState.normal;
        // A shown answer takes priority and maps to checked. Otherwise a parent that is checked
        // gives hint, and anything else stays normal.
        if (getParent2().isAnswerShown()) {
            appState = CheckState.checked;
        }
        else {
            if (getParent2().isChecked()) {
                appState = CheckState.hint;
            }
        }
        NodeStateBean state0 = new NodeStateBean(getName2(), "" + state, appState);
        AppUtils.logDebug("CheckboxNode: getState(): end: " + state0);
        return state0;
    }

    @Override
    public final void setState2(NodeStateBean state) {
        AppUtils.logDebug("CheckboxNode: setState(): start " + state);
        // parseBoolean returns true only for "true", ignoring case. Null or any other value clears
        // the box.
        setSelected(Boolean.parseBoolean(state.value));
        if (state.state == CheckState.checked) {
            getParent2().refreshView();
        }
        else {
            if (state.state == CheckState.hint) {
                // If the parent is already checked, the restored selection is saved in pending and
                // the expected selection is shown. Otherwise the parent is put into its checked
                // and hint state through check and showHint.
                if (getParent2().isChecked()) {
                    pending = selected;
                    applyDefault();
                }
                else {
                    getParent2().check();
                    getParent2().showHint();
                }
            }
        }
        AppUtils.logDebug("CheckboxNode: setState(): end");
    }
}
