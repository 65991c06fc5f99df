/*
 * Models one text field of a crossword-style group. It tracks the expected text, the text typed
 * into the bound InputView, and a saved copy of that typed text kept while a hint is shown.
 * Answers are compared ignoring case. A correct answer locks the view's focus, and isAnswerShown
 * reads that lock. The hint cycle runs check (save the typed text), then showHint (write the
 * expected text), then uncheck (restore the typed text). getState2 and setState2 store and replay
 * that cycle as a NodeStateBean.
 */
package pl.caltenex.ebooki.task.node;

import pl.caltenex.ebooki.BookUtils;
import pl.caltenex.ebooki.task.view.Answerable;
import pl.caltenex.ebooki.task.view.InputView;

public final class CrossFieldNode extends PositionedNode implements Answerable {

    private String expectedText = "";

    /**
     * Holds the text typed before a hint. check sets it and uncheck clears it. While it is
     * non-null, getState2 stores it and reports hint.
     */
    private String savedText;

    /**
     * Becomes true after showHint and false after reset. isChecked returns it, and showAnswer uses
     * it to switch between showing the answer and clearing the field.
     */
    private boolean answered;

    /**
     * Starts false. While it is false, showAnswer, reset, showHint, check and uncheck do
     * nothing, getState2 returns null, and setState2 ignores its input.
     */
    private boolean enabled;

    private double weight;

    private int index;

    public CrossFieldNode(
            CrossGroupNode parent,
            double x,
            double y,
            double width,
            double height,
            double weight,
            String id,
            String text,
            int index) {
        super(parent, id, x, y, width, height);
        this.weight = weight;
        expectedText = text;
        this.index = index;
    }

    public final String getExpectedText() {
        return expectedText;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final void dispose() {
        expectedText = null;
    }

    public final double getWeight() {
        return weight;
    }

    public final int getIndex() {
        return index;
    }

    public final boolean checkAnswer() {
        InputView view = (InputView)getView();
        String text = view.getText();
        // compareToIgnoreCase returns 0 for texts that are equal apart from case, so "Paris"
        // matches "paris".
        return expectedText.compareToIgnoreCase(text) == 0;
    }

    @Override
    public final boolean isCorrect() {
        return checkAnswer();
    }

    @Override
    public final boolean refreshView() {
        // A correct answer locks focus on the view. isAnswerShown reads that lock, so locking is what
        // marks the field checked.
        boolean correct = checkAnswer();
        if (correct) {
            lockFocus();
        }
        return correct;
    }

    @Override
    public final void showAnswer() {
        if (enabled) {
            // The first call shows the expected text. The next call clears the field, because
            // showHint set answered.
            if (answered) {
                reset();
            }
            else {
                showHint();
            }
        }
    }

    @Override
    public final void reset() {
        if (enabled) {
            InputView view = (InputView)getView();
            view.setText("");
            answered = false;
            // Unlocking also clears the checked state, since isAnswerShown reads the view lock.
            unlockFocus();
        }
    }

    @Override
    public final void showHint() {
        if (enabled) {
            answered = true;
            InputView view = (InputView)getView();
            view.setText(expectedText);
        }
    }

    @Override
    public final void check() {
        if (enabled) {
            InputView view = (InputView)getView();
            savedText = view.getText();
        }
    }

    @Override
    public final void uncheck() {
        if (enabled) {
            InputView view = (InputView)getView();
            // Writes back the text saved by check. savedText then returns to null, so getState2
            // stops reporting a hint.
            view.setText(savedText);
            savedText = null;
        }
    }

    @Override
    public final boolean isChecked() {
        return answered;
    }

    public final void lockFocus() {
        InputView view = (InputView)getView();
        view.lockFocus();
    }

    public final void unlockFocus() {
        InputView view = (InputView)getView();
        view.unlockFocus();
    }

    @Override
    public final boolean isAnswerShown() {
        InputView view = (InputView)getView();
        return view.isLocked();
    }

    @Override
    public final NodeStateBean getState2() {
        BookUtils.log("CrossFieldNode: getState(): start");
        if (!enabled) {
            return null;
        }
        String text  = null;
        // During a hint the view holds the expected text, so the user's saved text is stored
        // instead.
        if (savedText != null) {
            text = savedText;
        }
        else {
            InputView view = (InputView)getView();
            text = view.getText();
        }
        if (text == null) {
            text = "";
        }
        CheckState state = CheckState.normal;
        // A locked view, meaning a correct answer, takes priority over a pending hint.
        if (isAnswerShown()) {
            state = CheckState.checked;
        }
        else {
            if (savedText != null) {
                state = CheckState.hint;
            }
        }
        NodeStateBean state0 = new NodeStateBean(getName2(), text, state);
        BookUtils.log("CrossFieldNode: getState(): end: " + state0);
        return state0;
    }

    @Override
    public final void setState2(NodeStateBean state) {
        BookUtils.log("CrossFieldNode: setState(): start " + state);
        if (!enabled) {
            return;
        }
        InputView view = (InputView)getView();
        // The restored text is written first, so refreshView can judge it in the checked case.
        view.setText(state.value);
        // For hint the order matters: check must capture the restored text before showHint
        // overwrites the view.
        if (state.state == CheckState.checked) {
            refreshView();
        }
        else {
            if (state.state == CheckState.hint) {
                check();
                showHint();
            }
        }
        BookUtils.log("CrossFieldNode: setState(): end");
    }
}
