/*
 * Drop-down field for a DropListNode: a single-line label fills the view, with a square arrow
 * pinned to its right edge. Tapping the label opens a dialog listing the node's option values, and
 * ChoiceListener writes the picked value back into the label. While locked, taps are ignored.
 * Scaling rebuilds the label at a new text size and keeps its text.
 */
package pl.caltenex.ebooki.task.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.caltenex.ebooki.splash.R;
import pl.caltenex.ebooki.task.node.DropListNode;

public final class DropDownView extends NodeView implements View.OnClickListener {

    TextView label;
    ImageView arrow;
	private boolean locked;

	public final boolean isLocked() {
		return locked;
	}

	public DropDownView(final Context c, final DropListNode model) {
		super(c, model);
		RelativeLayout.LayoutParams lp
			= new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
		// Right-aligned and full height so ArrowImageView's square measure takes its size from the
		// row height.
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		lp.rightMargin = 0;
		lp.topMargin = 0;
		lp.bottomMargin = 0;
		this.arrow = new ArrowImageView(this, c);
		this.arrow.setImageResource(R.drawable.arrow_down_float);
		this.arrow.setScaleType(ImageView.ScaleType.FIT_XY);
		this.arrow.setLayoutParams(lp);
		// On the first build there is no old label, so the text starts empty.
		this.rebuild(1.0);
	}

	/**
	 * Recreates the label for the given scale, keeping its text,
	 * and puts the arrow back on top of it.
	 */
	private void rebuild(final double scale) {
		String value = "";
		if (this.label != null) {
			value = this.label.getText().toString();
			this.removeView(this.label);
		}
		// Both children are taken out before re-adding, so the new label goes back at index 0
		// under the arrow and no view is added twice.
		this.removeView(this.arrow);
		this.label = new TextView(this.getContext());
		RelativeLayout.LayoutParams lp
			= new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
		this.label.setLayoutParams(lp);
		this.label.setBackgroundResource(R.drawable.normal_edit_field_states);
		this.label.setPadding(3, 0, 2, 2);
		this.label.setGravity(Gravity.BOTTOM);
		// Text size is 65% of the scaled node height in pixels, e.g. height 40 at scale 1.5 gives
		// 39px.
		this.label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(float) (((DropListNode) this.getModel()).getHeight() * scale) * 0.65F);
		this.label.setSingleLine();
		this.label.setTextColor(Color.BLACK);
		// The click listener sits on the label, not on this view.
		this.label.setOnClickListener(this);
		this.label.setText(value);
		this.addView(this.label, 0);
		this.addView(this.arrow);
		this.label.invalidate();
		this.arrow.invalidate();
		this.invalidate();
		this.arrow.bringToFront();
	}

	@Override
	public final void onClick(final View v) {
		if (this.locked) {
			return;
		}
		final String[] choices = ((DropListNode) this.getModel()).getOptionValues();
		final ArrayAdapter adapter = new ArrayAdapter(this.getContext(),
				android.R.layout.simple_spinner_dropdown_item,
				choices);
		// The adapter and the ChoiceListener share one choices array, so the clicked position
		// picks the value that was shown.
		new AlertDialog.Builder(this.getContext())
				.setAdapter(adapter, new ChoiceListener(this, choices))
				.create()
				.show();
	}

	@Override
	public final void release() {
		if (this.label != null) {
			this.label.setOnClickListener(null);
			// After release, label and arrow are null: applyScale skips the rebuild, while setText
			// and getText would throw NullPointerException.
			this.label = null;
		}
		if (this.arrow != null) {
			this.arrow.setImageResource(0);
			this.arrow = null;
		}
		this.setBackgroundDrawable(null);
		this.setOnClickListener(null);
		this.clearModel();
		this.removeAllViews();
	}

	public final void setText(final String value) {
		AppUtils.logDebug("DropDown setText " + value);
		this.label.setText(value);
	}
	public final String getText() {
		return this.label.getText().toString();
	}

	@Override
	public final void applyScale(final double factor) {
		super.applyScale(factor);
		if (this.label != null) {
			this.rebuild(factor);
		}
	}

	public final void lockFocus() {
		locked = true;
	}

	public final void unlockFocus() {
		locked = false;
	}
}
