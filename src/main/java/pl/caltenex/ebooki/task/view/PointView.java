package pl.caltenex.ebooki.task.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;

import pl.caltenex.ebooki.splash.R;
import pl.caltenex.ebooki.task.node.PositionedNode;

public final class PointView
extends
NodeView
{

	/**
	 * The point image is always set as background on the view.
	 * @param pictureFile Point image asset, or null to use the default point drawable.
	 */
		public PointView(
		final Context context,
		final PositionedNode nodeModel,
		final String pictureFile)
	throws IOException
	{
		super(context, nodeModel);

		Drawable drawable;
		// A non-null file must load, or the IOException ends construction. It never falls back to
		// the default drawable.
		if (pictureFile != null)
		{
		//picture file specifies point image
			drawable = AppUtils.getBitmapDrawableFromAssetMode(
				pictureFile,
				context,
				true);
		}
		else
		{
		//general point image is taken from resources
			drawable = context.getResources().getDrawable(R.drawable.point);
		}
		this.setBackgroundDrawable(drawable);
	}

	/**
	 * Drops the background, model and child views, so this view holds none of them after release.
	 */
	@Override
	public final void release()
	{
		this.setBackgroundDrawable(null);
		this.clearModel();
		this.removeAllViews();
	}
}
