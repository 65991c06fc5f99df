/*
 * Single-cell text entry for a CrossFieldNode, built from an EditorField and an optional red
 * number drawn over it. An enabled node accepts one character, and its keyboard "next" action
 * moves focus to the next selectable field of the parent CrossGroupNode, hiding the keyboard after
 * the last one. A disabled node shows its expected text and cannot be edited. Text sizes come from
 * the node's weight and are rescaled by applyScale.
 */
package pl.caltenex.ebooki.task.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.caltenex.ebooki.splash.R;
import pl.caltenex.ebooki.task.node.CrossFieldNode;
import pl.caltenex.ebooki.task.node.CrossGroupNode;

public final class InputView extends NodeView implements TextView.OnEditorActionListener {
	private EditText editor;
	TextView counter;
	private boolean locked;

	public final boolean isLocked() {
		return locked;
	}

	public InputView(final Context c, final CrossFieldNode model) {
		super(c, model);
		this.editor = new EditorField(this, c);
		this.editor.setOnEditorActionListener(this);
		// Cap-characters asks the keyboard for upper-case input; it does not convert typed or
		// pasted text.
		this.editor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		final RelativeLayout.LayoutParams lp
			= new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
		this.editor.setLayoutParams(lp);
		this.editor.setBackgroundResource(R.drawable.cross_field_states);
		this.editor.setPadding(0, 0, 0, 0);
		if (!model.isEnabled()) {
			// The text is set before the length filter is installed, so the filter does not cut
			// it.
			this.editor.setText(model.getExpectedText());
			this.editor.setEnabled(false);
			this.editor.setFilters(new InputFilter[] { new InputFilter.LengthFilter(2)});
		} else {
			this.editor.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1)});
			this.editor.setImeOptions(EditorInfo.IME_ACTION_NEXT
					| EditorInfo.IME_FLAG_NAVIGATE_NEXT
					| EditorInfo.IME_FLAG_NO_FULLSCREEN);
		}
		this.editor.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(float) (1.0 * model.getWeight()));
		this.editor.setSingleLine();
		this.editor.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		this.addView(this.editor);
		// An index of 0 or below shows no counter and leaves counter null.
		if (model.getIndex() > 0) {
			this.counter = new TextView(c);

			final RelativeLayout.LayoutParams lp2
				= new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT);
			this.counter.setLayoutParams(lp2);
			this.counter.setPadding(2, 0, 0, 0);
			this.counter.setText("" + model.getIndex());
			this.counter.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) (0.5 * model.getWeight()));
			this.counter.setTextColor(this.getResources().getColor(R.color.red));
			this.addView(this.counter);
		}
	}

	/**
	 * On "next" moves focus to the following field of the group,
	 * or hides the keyboard when there is none.
	 */
	@Override
	public final boolean onEditorAction(final TextView v, final int actionId,
			final KeyEvent event) {
		// The parent must be a CrossGroupNode, and the next field's view must be an InputView.
		if (actionId == EditorInfo.IME_ACTION_NEXT) {
			final CrossFieldNode nextField
				= ((CrossGroupNode) ((CrossFieldNode) this.getModel()).getParent()).nextSelectable((CrossFieldNode) this.getModel());
			// A null from nextSelectable means this is the last field, so the keyboard is closed
			// instead.
			if (nextField != null) {
				((InputView) nextField.getView()).editor.requestFocus();
			} else {
				final InputMethodManager imm =
						(InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
			}
		}
		// Returning true consumes every editor action, not only "next".
		return true;
	}

	@Override
	public final void release() {
		this.removeAllViews();
		// With editor null, applyScale does nothing, while setText, getText and the lock methods
		// throw NullPointerException.
		this.editor = null;
		this.clearModel();
	}

	public final void setText(final String txt) {
		this.editor.setText(txt);
	}
	public final String getText() {
		return this.editor.getText().toString();
	}
	@Override
	public final void applyScale(final double factor) {
		super.applyScale(factor);
		if (this.editor != null) {
			this.editor.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) (1.0 * ((CrossFieldNode) this.getModel()).getWeight() * factor));
			if (this.counter != null) {
				this.counter.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(float) (0.5 * ((CrossFieldNode) this.getModel()).getWeight() * factor));
			}
		}
	}

	public final void lockFocus() {
		locked = true;
		// Only focusability changes here; the editor stays enabled.
		this.editor.setFocusable(false);
	}

	public final void unlockFocus() {
		locked = false;
		// Making the editor focusable in touch mode also makes it focusable again, which undoes
		// lockFocus.
		this.editor.setFocusableInTouchMode(true);
	}
}
