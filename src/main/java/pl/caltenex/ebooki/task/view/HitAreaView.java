/*
 * Clickable area view that flips its HitAreaNode's selected flag on each click and paints the
 * node's hint background while that flag is set, transparent otherwise. lock sets a private flag,
 * read by isLocked, that blocks toggling and makes the view non-focusable; unlock reverses both.
 */
package pl.caltenex.ebooki.task.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import pl.caltenex.ebooki.task.node.HitAreaNode;

public final class HitAreaView extends NodeView implements View.OnClickListener {

	private boolean selected;
	public HitAreaView(final Context c, final HitAreaNode model) {
		super(c, model);
		this.setOnClickListener(this);
	}

	/**
	 * Accepts either a color (Integer) or a BitmapDrawable.
	 */
	public final void applyBackground(final Object b) {
		if (b instanceof Integer) {
			this.setBackgroundColor(((Integer) b).intValue());
		} else if (b instanceof BitmapDrawable) {
			this.setBackgroundDrawable((BitmapDrawable) b);
		} else {
			// Any other type, null included, throws, so getHintBackground has to return one of the
			// two accepted types.
			throw new IllegalArgumentException("HitArea set background : invalid argument");
		}
	}

	@Override
	public final void release() {
		this.setBackgroundDrawable(null);
		this.setOnClickListener(null);
		this.clearModel();
		this.removeAllViews();
	}

	public final void clearBackground() {
		// The 0 autoboxes to an Integer, and 0 is the fully transparent ARGB color.
		this.applyBackground(0);
	}

	@Override
	public final void onClick(final View v) {
		final HitAreaNode hit = (HitAreaNode) this.getModel();
		// A locked (checked) area keeps its selection.
		if (this.isLocked()) return;
		// The flag is kept on the model, so refresh can redraw from it at any later time.
		hit.selected = ! (hit.selected);
		this.refresh();
	}

	public final void refresh() {
		final HitAreaNode hit = (HitAreaNode) this.getModel();
		if (hit.selected) {
			this.applyBackground(hit.getHintBackground());
		} else {
			this.clearBackground();
		}
	}

	public final void lock() {
		this.selected = true;
		this.setFocusable(false);
	}

	public final void unlock() {
		this.selected = false;
		this.setFocusable(true);
	}
	/**
	 * @return the locked
	 */
	public final boolean isLocked() {
		return this.selected;
	}
}
