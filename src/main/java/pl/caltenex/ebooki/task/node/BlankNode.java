/*
 * Fill-in-the-blank answer node that keeps a list of accepted strings and judges the text in its
 * TextInputView against them, applying the primary background to the bound view when the text
 * matches and the secondary one when it does not. check keeps the typed text in savedValue,
 * showHint replaces the field with the first accepted value, and showAnswer switches between
 * showing the hint and a reset depending on the checked flag. getState2 and setState2 turn the
 * text and these flags into a NodeStateBean that is normal, hint or checked.
 */
package pl.caltenex.ebooki.task.node;

import java.util.Iterator;
import java.util.Vector;

import pl.caltenex.ebooki.BookUtils;
import pl.caltenex.ebooki.task.view.Answerable;
import pl.caltenex.ebooki.task.view.BackgroundView;
import pl.caltenex.ebooki.task.view.TextInputView;
import pl.caltenex.ebooki.task.view.ViewBinder;

public final class BlankNode extends PositionedNode implements Answerable, ViewBinder {

    private String label;

    private Alignment alignment;

    /**
     * Optional background view set through bindTo; every use of it is guarded for null.
     */
    private BackgroundView view2;

    /**
     * True while the first accepted value is shown as a hint; reset clears it.
     */
    private boolean checked = false;

    /**
     * Text typed before check, kept so that uncheck and getState2 can use it while a hint is
     * displayed.
     */
    private String savedValue;

    /**
     * Accepted answers in insertion order; the first one is used as the hint.
     */
    private Vector values = new Vector();

    public BlankNode(Node2 parent, 
            double x, double y, double width, double height, 
            String name, String label, String alignment) {
        super(parent, name, x, y, width, height);
        if (alignment != null) {
            // valueOf throws IllegalArgumentException for a name that is not in Alignment; null
            // falls back to left.
            this.alignment = Alignment.valueOf(alignment);
        } else {
            this.alignment = Alignment.left;
        }
        this.label = label;
    }

    @Override
    public final void dispose() {
        values.clear();
        if (view2 != null) {
            view2.release();
            view2 = null;
        }
    }

    public final void addValue(String val) {
        values.add(val);
    }

    @Override
    public final String getLabel() {
        return label;
    }

    // compares the normalized input with the accepted values, ignoring a trailing dot
    private boolean matchesValue() {
        String t = ((TextInputView)getView()).getText();
        // Whitespace runs collapse and the ends are trimmed, so "  big   dog. " becomes "big dog."
        // and then "big dog".
        t = t.replaceAll("\\s+", " ").trim();
        if (t.endsWith(".")) {
            t = t.substring(0, t.length()-1);
        }
        // Accepted values only lose a trailing dot and are not trimmed, and compareTo is
        // case-sensitive, so "Big dog" does not match "big dog".
        for (Iterator it = values.iterator(); it.hasNext(); ) {
            String dbg = (String)it.next();
            String c = dbg;
            if (c.endsWith(".")) {
                c = c.substring(0, c.length()-1);
            }

            if (c.compareTo(t) == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean isCorrect() {
        return matchesValue();
    }

    @Override
    public final boolean refreshView() {
        boolean result = matchesValue();
        // A correct answer locks focus, which isAnswerShown reports and getState2 stores as checked.
        if (result) {
            ((TextInputView)getView()).lockFocus();
            if (view2 != null) {
                view2.applyPrimaryBackground();
            }

        } else {
            if (view2 != null) {
                view2.applySecondaryBackground();
            }
        }
        return result;
    }

    @Override
    public final void showAnswer() {
        // The first call shows the hint, and a second call, with checked set, clears the field.
        if (checked) {
            reset();
        } else {
            showHint();
        }
    }

    @Override
    public final void reset() {
        if (view2 != null) {
            view2.clearBackground();
        }
        ((TextInputView)getView()).setText("");
        checked = false;
        ((TextInputView)getView()).unlockFocus();
    }

    @Override
    public final void showHint() {
        // firstElement below throws NoSuchElementException when no value was added.
        checked = true;
        if (view2 != null) {
            view2.clearBackground();
        }
        ((TextInputView)getView()).setText((String)values.firstElement());
    }

    @Override
    public final void check() {
        savedValue = ((TextInputView)getView()).getText();
    }

    @Override
    public final void uncheck() {
        ((TextInputView)getView()).setText(savedValue);
        // Clearing savedValue makes getState2 read the field again and stop reporting a hint.
        savedValue = null;
    }

    @Override
    public final boolean isChecked() {
        return checked;
    }

    @Override
    public final boolean isAnswerShown() {
        return ((TextInputView)getView()).isFocusLocked();
    }

    @Override
    public final NodeStateBean getState2() {
     	BookUtils.log("BlankNode: getState(): start");
        // The saved typed text takes precedence over the field, so while a hint is shown the
        // user's own input is stored rather than the hint.
        String val = savedValue;
        if (val == null) {
            val = ((TextInputView)getView()).getText();
        }
        
        if (val == null) {
            val = "";
        }
        CheckState state = CheckState.normal;
        // Locked focus from a correct refreshView means checked, a remaining saved value means
        // hint, and anything else means normal.
        if (isAnswerShown()) {
            state = CheckState.checked;
        } else if (savedValue != null) {
            state = CheckState.hint;
        }
        BookUtils.log("saving blank value:"+val);
        NodeStateBean res = new NodeStateBean(getName2(), val, state);
        BookUtils.log("BlankNode: getState(): end: " + res);
     	
        return res;
    }

    @Override
    public final void setState2(NodeStateBean ns) {
     	BookUtils.log("BlankNode: setState(): start " + ns);
    	
        ((TextInputView)getView()).setText(ns.value);

        BookUtils.log("loaded blank value:"+ns.value);
        
        // The text is set before refreshView so the loaded value is validated; for a hint, check
        // keeps the loaded value before showHint replaces it.
        if (ns.state == CheckState.checked) {
            refreshView();
        } else if (ns.state == CheckState.hint) {
            check();
            showHint();
        }
     	BookUtils.log("BlankNode: setState(): end");
    }

    @Override
    public final void bindTo(BackgroundView img) {
        view2 = img;
    }

    public final Alignment getAlignment() {
        return alignment;
    }
}
