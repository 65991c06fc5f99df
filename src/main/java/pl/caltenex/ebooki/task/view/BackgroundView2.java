/*
 * Shows an image node's asset picture as this view's background. It loads the picture once in the
 * constructor, can reload it on demand, and drops it on release.
 */
package pl.caltenex.ebooki.task.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;

import pl.caltenex.ebooki.task.node.ImageNode;

public final class BackgroundView2
extends
NodeView
{

	public BackgroundView2(
		final Context context,
		final ImageNode		nodeModel)
	throws IOException
	{
		super(context, nodeModel);

		Drawable drawable;
		drawable = AppUtils.getBitmapDrawableFromAssetMode(
			nodeModel.getPath(),
			context,
			false);

		this.setBackgroundDrawable(drawable);
	}

	/**
	 * Reloads the background drawable from the model's path.
	 */
	public final void reloadBackground()
	{
		// Any exception from loading is printed and swallowed, so the previous background stays.
		// The constructor, by contrast, lets IOException reach its caller.
		try
		{
			Drawable drawable;

			drawable = AppUtils.getBitmapDrawableFromAssetMode(
				((ImageNode)this.getModel()).getPath(),
				this.getContext(),
				false);

			this.setBackgroundDrawable(drawable);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public final void release()
	{
		this.setBackgroundDrawable(null);
		this.clearModel();
		this.removeAllViews();
	}
}
