/*
 * Image view for the drop-down arrow that holds its DropDownView and replaces the measured width
 * with the measured height, so the arrow is always square.
 */
package pl.caltenex.ebooki.task.view;

import android.content.Context;
import android.widget.ImageView;

final class ArrowImageView extends ImageView {
    final DropDownView owner;
    ArrowImageView(final DropDownView owner, final Context c) {
        super(c);
        this.owner = owner;
    }
	/**
	 * Keeps the arrow square, as wide as it is high.
	 */
	@Override
	public final void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Only the height from the parent's measure counts: a 48px-high row gives a 48x48 arrow,
		// whatever the width spec allowed.
		final int dim = this.getMeasuredHeight();
		this.setMeasuredDimension(dim, dim);
	}
}
