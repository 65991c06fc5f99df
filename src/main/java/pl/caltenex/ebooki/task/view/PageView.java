/*
 * Page view that shows an image from the asset named by its LabelNode's text inside a frame, and
 * keeps the node's coordinates and its layout margins in step. The frame comes from an asset when
 * SplashActivity supplies a name, otherwise from a built-in drawable. Images taller than the node
 * go into a ScrollView; others are fitted inside. Positions live on the model in unscaled units
 * and become margins when multiplied by the scale that applyScale stores.
 */
package pl.caltenex.ebooki.task.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.io.IOException;

import pl.caltenex.ebooki.SplashActivity;
import pl.caltenex.ebooki.splash.R;
import pl.caltenex.ebooki.task.node.LabelNode;
import pl.caltenex.ebooki.task.node.TaskLayout;

public final class PageView extends NodeView {

	private ImageView image;
	private ScrollView scroller;

	public PageView(final Context c, final LabelNode model)
			throws IOException {
		super(c, model);
		final String image = SplashActivity.getOwlFrame();
		if (image != null) {
			this.setBackgroundDrawable(AppUtils.getNinePatchDrawableFromAsset(image, c));
		} else {
			this.setBackgroundResource(R.drawable.owl_frame);
		}
		final BitmapDrawable bd = AppUtils.getBitmapDrawableFromAssetMode(
			model.getText(), c, false
		);
		// Compares raw bitmap pixels with the node's unscaled height, e.g. a 1200px-high image on
		// a 600-high node takes the scrolling branch.
		final boolean overflow = bd.getBitmap().getHeight() > model.getHeight();

		if (overflow) {
			this.scroller = new ScrollView(c);

			this.image = new ImageView(c);
			this.addView(this.scroller, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			final RelativeLayout rl = new RelativeLayout(c);
			// Wrap-content height lets the inner layout grow to the image's height, giving the
			// ScrollView something to scroll.
			this.scroller.addView(rl, new FrameLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			rl.addView(this.image, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			this.image.setImageDrawable(bd);
			// Adjusting the view bounds keeps the image's aspect ratio, so its displayed height
			// follows the available width.
			this.image.setAdjustViewBounds(true);
		} else {
			this.image = new ImageView(c);
			this.addView(this.image, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			this.image.setImageDrawable(bd);
			this.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
	}
	/**
	 * @return the scroller
	 */
	public final View getScroller() {
		// Null when the image fit without a scroller.
		return this.scroller;
	}
	@Override
	public final void release() {
		this.setBackgroundDrawable(null);
		this.image.setImageDrawable(null);
		this.removeAllViews();
		this.clearModel();
	}
	/**
	 * When shown, shifts the page by the task view's margins.
	 */
	@Override
	public final void setVisibility(final int visibility) {
		if (visibility == View.VISIBLE) {
			// Only on becoming visible: the model position is rebuilt from getPosX and getPosY
			// plus the task view's margins divided by scale, e.g. posX 100, leftMargin 30, scale 2
			// gives x 115 and leftMargin 230. It needs the current root view to be a TaskView with
			// RelativeLayout params.
			final TaskView tv = (TaskView) TaskLayout.getCurrent().getRoot().getView();
			final int helpXOffset = ((RelativeLayout.LayoutParams) tv.getLayoutParams()).leftMargin;
			final int helpYOffset = ((RelativeLayout.LayoutParams) tv.getLayoutParams()).topMargin;
			final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.getLayoutParams();
			((LabelNode) this.getModel()).setX(((LabelNode) this.getModel()).getPosX() + helpXOffset / this.getScale());
			((LabelNode) this.getModel()).setY(((LabelNode) this.getModel()).getPosY() + helpYOffset / this.getScale());
			lp.leftMargin = (int) (((LabelNode) this.getModel()).getX() * this.getScale());
			lp.topMargin = (int) (((LabelNode) this.getModel()).getY() * this.getScale());
			this.setLayoutParams(lp);
			this.invalidate();
		}
		super.setVisibility(visibility);
	}
	@Override
	public final void applyScale(final double factor) {
		this.setScale(factor);
		// Does not call super; it stores the scale itself and builds new params of the scaled
		// size, so any rules on the old params are dropped, e.g. width 300 at factor 1.5 gives
		// 450px.
		final int w = (int) (((LabelNode) this.getModel()).getWidth() * this.getScale());
		final int h = (int) (((LabelNode) this.getModel()).getHeight() * this.getScale());
		final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
		lp.leftMargin = (int) (((LabelNode) this.getModel()).getX() * factor);
		lp.topMargin = (int) (((LabelNode) this.getModel()).getY() * factor);
		this.setLayoutParams(lp);
	}

	public final void moveTo(final double x2, final double y2) {
		final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.getLayoutParams();
		final TaskView tv = (TaskView) TaskLayout.getCurrent().getRoot().getView();
		// x2 and y2 are screen points; subtracting the task view's scroll and dividing by scale
		// gives model units, e.g. x2 250, scrollX 50, scale 2 gives x 100 and leftMargin 200.
		final int helpXOffset = tv.getScrollX();
		final int helpYOffset = tv.getScrollY();
		((LabelNode) this.getModel()).setX(((int) x2 - helpXOffset) / this.getScale());
		((LabelNode) this.getModel()).setY(((int) y2 - helpYOffset) / this.getScale());
		lp.leftMargin = (int) (((LabelNode) this.getModel()).getX() * this.getScale());
		lp.topMargin = (int) (((LabelNode) this.getModel()).getY() * this.getScale());
		this.setLayoutParams(lp);
		this.invalidate();
	}

	@Override
	public final LayoutNode getParent3() {
		LayoutNode result = super.getParent3();
		// With no LayoutNode parent, a RelativeLayout parent is wrapped as one; any other parent
		// leaves the result null.
		if ((result == null) && (this.getParent() instanceof RelativeLayout)) {
			result = PageView.createOverlay((RelativeLayout) this.getParent());
		}
		return result;
	}

	public static LayoutNode createOverlay(
			final RelativeLayout rl) {
		return new LayoutOverlay(rl);
	}
}
