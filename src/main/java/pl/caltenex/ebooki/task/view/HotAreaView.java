/*
 * Lays out a hot area's sprites in a single row or column and computes where sprites go inside it.
 * The model's horizontal flag picks the main axis: sprites are packed along it with a fixed
 * spacing and placed across it by the model's alignment bits, through getDestinationX and
 * getDestinationY. All positions are in the parent RelativeLayout's coordinates, built from this
 * view's leftMargin, topMargin, width and height layout params. arrangeSprites writes the sprites'
 * own margins and moves them. The getDestination and getSprite methods only return coordinates,
 * and indexAtFraction maps a fraction of the group's length back to a sprite slot.
 */
package pl.caltenex.ebooki.task.view;

import android.content.Context;
import android.widget.RelativeLayout;

import java.util.Vector;

import pl.caltenex.ebooki.task.node.HotAreaNode;
import pl.caltenex.ebooki.task.node.SpriteNode;

public final class HotAreaView
extends
NodeView
{

	/**
	 * Gap in pixels between neighbouring sprites along the main axis. It is private and only ever
	 * set to 0 here, so every spacing term below currently adds nothing.
	 */
	private int spacing;

	public HotAreaView(
		final Context context,
		final HotAreaNode nodeModel)
	{
		super(context, nodeModel);
		this.spacing = 0;
	}

	/**
	 * Tear-down: the background is cleared, clearModel is called and child views are removed.
	 */
	@Override
	public final void release()
	{
		this.setBackgroundDrawable(null);
		this.clearModel();
		this.removeAllViews();
	}

	/**
	 * Aligns sprites list horizontally or vertically depending on horizontal flag,
	 * centering the group inside this hot area.
	 * <pre>
	 * Sprites height/width is taken from the sprite views' layout params,
	 * so each view must be already prepared and must point to the spriteModel.
	 * </pre>
	 */
	public final void arrangeSprites(final Vector sprites)
	{
	// Each SpriteNode must already have a SpriteView with RelativeLayout params. A node whose view
	// is null fails at the first getLayoutParams call.
	final Vector spritesViews = new Vector();
	for (int i = 0; i < sprites.size(); i ++)
	{
		spritesViews.add((SpriteView)((SpriteNode)sprites.get(i)).getView());
	}
		// The horizontal branch sets leftMargin along the row; the else branch below mirrors it
		// with topMargin down a column.
		if (((HotAreaNode)this.getModel()).isHorizontal() == true)
		{
	float totalWidth = 0.0f;
	for (Object current : spritesViews)
	{
		totalWidth += ((SpriteView)current).getLayoutParams().width;
	}

	// With an empty vector no spacing is added and the loops below touch nothing.
	if (spritesViews.size() > 0)
	{
		totalWidth += this.spacing * (spritesViews.size() - 1);
	}

	float marginX = ((RelativeLayout.LayoutParams)this.getLayoutParams()).leftMargin;
			float centerX = marginX + ((RelativeLayout.LayoutParams)this.getLayoutParams()).width/2.0f;
	// The group is centered on the middle of this area, ignoring the alignment bits used
	// elsewhere. For example, leftMargin 100, width 400 and sprite widths 50 and 70 give
	// totalWidth 120, centerX 300 and a first left edge of 240.
	float runningStartX = centerX - totalWidth/2;
SpriteView prev = null;
	int counter = 0;
	// Across the row each sprite gets getDestinationY of its own height. With bit 4, a sprite of
	// height 60 in an area with topMargin 20 and height 100 gets y = 20 + (100 - 60)/2 = 40.
	for (Object someSprite : spritesViews)
	{
		if (counter == 0)
		{
			((RelativeLayout.LayoutParams)((SpriteView)someSprite).getLayoutParams()).
				leftMargin = (int)runningStartX;
		}
		else
		{
// Each later sprite starts where the previous one ends plus spacing, using the previous layout
// width. Continuing the example, the second sprite starts at 240 + 50 = 290. The margin is
// truncated to int, but moveTo gets the unrounded float.
runningStartX += ((RelativeLayout.LayoutParams)prev.getLayoutParams()).width + this.spacing;
			((RelativeLayout.LayoutParams)((SpriteView)someSprite).getLayoutParams()).
				leftMargin = (int)runningStartX;
		}
		((SpriteView)someSprite).moveTo(
			runningStartX,
			this.getDestinationY(
				((RelativeLayout.LayoutParams)((SpriteView)someSprite).getLayoutParams()).height));

prev = ((SpriteView)someSprite);
		counter ++;
	}
		}
		else
		{
	// Same scheme with the axes swapped: heights stack downward from a start centered on topMargin
	// + height/2, and x comes from the horizontal alignment bits.
	float totalHeight = 0.0f;
	for (Object current : spritesViews)
	{
		totalHeight += ((SpriteView)current).getLayoutParams().height;
	}

	if (spritesViews.size() > 0)
	{
		totalHeight += this.spacing * (spritesViews.size() - 1);
	}

	float marginY = ((RelativeLayout.LayoutParams)this.getLayoutParams()).topMargin;
			float centerY = marginY + ((RelativeLayout.LayoutParams)this.getLayoutParams()).height/2.0f;
	float runningStartY = centerY - totalHeight/2;
SpriteView prev = null;
	int counter = 0;
	for (Object someSprite : spritesViews)
	{
		if (counter == 0)
		{
			((RelativeLayout.LayoutParams)((SpriteView)someSprite).getLayoutParams()).
				topMargin = (int)runningStartY;
		}
		else
		{
runningStartY += ((RelativeLayout.LayoutParams)prev.getLayoutParams()).height + this.spacing;
			((RelativeLayout.LayoutParams)((SpriteView)someSprite).getLayoutParams()).
				topMargin = (int)runningStartY;
		}
		((SpriteView)someSprite).moveTo(
			this.getDestinationX(
				((RelativeLayout.LayoutParams)((SpriteView)someSprite).getLayoutParams()).width),
			runningStartY);
prev = ((SpriteView)someSprite);
		counter ++;
	}
		}
	}

	/**
	 * Counts height in pixels including spacing between
	 * all the sprites when they are in my content.
	 */
	private double sumHeights(final Vector spritesInHotArea)
	{
	final Vector spritesViews = new Vector();
	for (Object current : spritesInHotArea)
	{
		spritesViews.add((SpriteView)((SpriteNode)current).getView());
	}

		double sumHeight = 0.0;
	for (Object sprite : spritesViews)
	{
		sumHeight += (double)((SpriteView)sprite).getLayoutParams().height;
	}
	// Spacing counts gaps only, so n sprites add n-1 spacings; an empty vector returns 0 and a
	// single sprite adds no spacing.
	if (spritesViews.size() > 1)
	{
		sumHeight +=
			(double)this.spacing * (double)(spritesViews.size()-1);
	}
		return sumHeight;
	}

	/**
	 * Counts widths in pixels including spacing between
	 * all the sprites when they are in my content.
	 */
	private double sumWidths(final Vector spritesInHotArea)
	{
	final Vector spritesViews = new Vector();
	for (Object current : spritesInHotArea)
	{
		spritesViews.add((SpriteView)((SpriteNode)current).getView());
	}

		double sumWidth = 0.0;
	for (Object sprite : spritesViews)
	{
		sumWidth += (double)((SpriteView)sprite).getLayoutParams().width;
	}
	// Same gap rule as sumHeights, applied to the layout-param widths.
	if (spritesViews.size() > 1)
	{
		sumWidth += (double)this.spacing * (double)(spritesViews.size()-1);
	}
		return sumWidth;
	}

	/**
	 * Returns the index of the sprite slot closest to the given fraction
	 * of the group's total length; fraction 0.0 is at the start.
	 */
	public final int indexAtFraction(
		final double elementFraction)
	{
		// Both branches work alike; the horizontal one is traced here.
		if (((HotAreaNode)this.getModel()).isHorizontal() == true)
		{
	Vector spritesInHotArea = ((HotAreaNode)this.getModel()).getSprites();

	double widthSum = this.sumWidths(spritesInHotArea);
	final Vector spritesViews = new Vector();
	for (Object current : spritesInHotArea)
	{
		spritesViews.add((SpriteView)((SpriteNode)current).getView());
	}
	// Fractions at or below 0 give slot 0, and fractions at or above 1 give size(), one past the
	// last sprite index.
	if (elementFraction <= 0.0)
	{
		return 0;
	}
	else if (elementFraction >= 1.0)
	{
		return spritesViews.size();
	}

	double currentSum = 0.0;
	double currentSumMidpoint = 0.0;
			// The target uses widthSum, built from layout-param widths, while the loop steps by
			// model width times getScale(). The two agree only when layout widths equal the scaled
			// model widths.
			double targetX = elementFraction * widthSum;
	// The best error starts at the target's own distance from 0, and the comparison is strict, so
	// index 0 stays chosen unless a midpoint is strictly closer; ties keep the earlier index.
	double currentError = targetX;
	int closestIndex = 0;
	double errorTest = 0.0;
	for (int i = 0; i < spritesViews.size(); i ++)
	{
		// The midpoint of sprite i is the running start plus half its scaled width, shifted by
		// spacing for every sprite but the last.
		currentSumMidpoint =
			currentSum +
			((double)((SpriteNode)
				((SpriteView)spritesViews.get(i)).getModel()).
				getWidth() * this.getScale())/2.0f;
		if (i < spritesViews.size()-1)
		{
			currentSumMidpoint += (double)this.spacing;
		}
			errorTest = Math.abs(currentSumMidpoint - targetX);
		if (errorTest < currentError)
		{
			currentError = errorTest;
			closestIndex = i;
		}
		// The running start then moves past the second half of sprite i. Example: two sprites of
		// scaled width 100, spacing 0 and fraction 0.6 give target 120. The midpoints are 50
		// (error 70) and 150 (error 30), so the result is 1.
		currentSum = currentSumMidpoint  +
			((double)((SpriteNode)
				((SpriteView)spritesViews.get(i)).getModel()).
				getWidth() * this.getScale())/2.0f;
	}
			return closestIndex;
		}
		else
		{
	// Vertical mirror of the branch above, using heights, sumHeights and getScale().
	Vector spritesInHotArea = ((HotAreaNode)this.getModel()).getSprites();

	double heightSum = this.sumHeights(spritesInHotArea);
	final Vector spritesViews = new Vector();
	for (Object current : spritesInHotArea)
	{
		spritesViews.add((SpriteView)((SpriteNode)current).getView());
	}
	if (elementFraction <= 0.0)
	{
		return 0;
	}
	else if (elementFraction >= 1.0)
	{
		return spritesViews.size();
	}

	double currentSum = 0.0;
	double currentSumMidpoint = 0.0;
			double targetY = elementFraction * heightSum;
	double currentError = targetY;
	int closestIndex = 0;
	double errorTest = 0.0;
	for (int i = 0; i < spritesViews.size(); i ++)
	{
		currentSumMidpoint =
			currentSum +
			((double)((SpriteNode)
				((SpriteView)spritesViews.get(i)).getModel()).
				getHeight() * this.getScale())/2.0f;
		if (i < spritesViews.size()-1)
		{
			currentSumMidpoint += (double)this.spacing;
		}
			errorTest = Math.abs(currentSumMidpoint - targetY);
		if (errorTest < currentError)
		{
			currentError = errorTest;
			closestIndex = i;
		}
		currentSum = currentSumMidpoint  +
			((double)((SpriteNode)
				((SpriteView)spritesViews.get(i)).getModel()).
				getHeight() * this.getScale())/2.0f;
	}
			return closestIndex;
		}
	}

	public final int indexOf(
		final SpriteNode newSpriteModel,
		final int index)
	{
		// Passes the sprite and position to the model's attachSprite and returns its int
		// unchanged; this view's layout is not touched.
		return ((HotAreaNode)this.getModel()).attachSprite(newSpriteModel, index);
	}

	public final double getDestinationXLeft()
	{
		double destLeftX = 0.0;
		if (((HotAreaNode)this.getModel()).isHorizontal() == true)
		{
			Vector sprites = ((HotAreaNode)this.getModel()).getSprites();
			// In a horizontal area the left edge is where the whole aligned group starts. In a
			// vertical area it is getDestinationX(0), the alignment anchor itself, such as
			// leftMargin + width/2 when centered.
			double groupWidth = this.sumWidths(sprites) + 0.0;//mywidth=0.0
			AppUtils.logDebug("aaa HotArea: getDestinationXLeft:spritesWidth:" + groupWidth + " including my width which is:0.0");
			destLeftX = this.getDestinationX(groupWidth);
			AppUtils.logDebug("aaa HotArea: getDestinationXLeft:destLeftX:" + destLeftX);
		}
		else
		{
			destLeftX = this.getDestinationX(0.0);
		}
		return destLeftX;
	}

	public final double getDestinationXRight()
	{
		double destRightX = 0.0;
		if (((HotAreaNode)this.getModel()).isHorizontal() == true)
		{
			Vector sprites = ((HotAreaNode)this.getModel()).getSprites();
			double groupWidth = this.sumWidths(sprites) + 0.0;//mywidth=0.0
			// The right edge is the aligned group start plus the group width. Centered, with
			// leftMargin 100, width 400 and a group of 120, the start is 240 and the right edge is
			// 360.
			double destXa = this.getDestinationX(groupWidth) + groupWidth - 0.0;
			AppUtils.logDebug("aaa HotArea: getDestinationXRight:spritesWidth:" + groupWidth + "  destXa:" + destXa);
			destRightX = destXa - 0.0;//mywidth=0.0
			AppUtils.logDebug("aaa HotArea: getDestinationXRight:destXb:" + destRightX);
		}
		else
		{
			destRightX = this.getDestinationX(0.0);
		}
		return destRightX;
	}

	public final double getDestinationYTop()
	{
		double destTopY = 0.0;
		if (((HotAreaNode)this.getModel()).isHorizontal() == true)
		{
			// In a horizontal area both top and bottom are getDestinationY(0): topMargin, the
			// middle or the bottom edge, chosen by the vertical bits.
			destTopY = this.getDestinationY(0.0);
		}
		else
		{
			Vector sprites = ((HotAreaNode)this.getModel()).getSprites();
			double groupHeight = this.sumHeights(sprites) + 0.0;//myheight=0.0
			AppUtils.logDebug("aaa HotArea: getDestinationYtop:spritesHeight:" + groupHeight + " including my height which is:0.0");
			// In a vertical area the top is where the whole aligned column starts.
			destTopY = this.getDestinationY(groupHeight);
			AppUtils.logDebug("aaa HotArea: getDestinationYtop:destYTop:" + destTopY);
		}
		return destTopY;
	}

	public final double getDestinationYBottom()
	{
		double destBottomY = 0.0;
		if (((HotAreaNode)this.getModel()).isHorizontal() == true)
		{
			destBottomY = this.getDestinationY(0.0);
		}
		else
		{
			Vector sprites = ((HotAreaNode)this.getModel()).getSprites();
			double groupHeight = this.sumHeights(sprites) + 0.0;//myheight=0.0
			// The bottom is the aligned column top plus the column height.
			double destYa = this.getDestinationY(groupHeight) + groupHeight - 0.0;
			AppUtils.logDebug("aaa HotArea: getDestinationYBottom:spritesHeight:" + groupHeight + "  destYa:" + destYa);
			destBottomY = destYa - 0.0;//myheight=0.0
			AppUtils.logDebug("aaa HotArea: getDestinationYBottom:destYb:" + destBottomY);
		}
		return destBottomY;
	}

	public final double getSpriteLeft(
		final double spriteWidth,
		final int index)
	{
		if (((HotAreaNode)this.getModel()).isHorizontal() == true)
		{
			final Vector sprites = ((HotAreaNode)this.getModel()).getSprites();

		// spriteWidth is not used on this branch; the position comes only from the sprites ahead
		// of index.
		double widthSum = this.sumWidths(sprites);
		final Vector spritesViews = new Vector();
		for (Object current : sprites)
		{
			spritesViews.add((SpriteView)((SpriteNode)current).getView());
		}

	/**
	 * Starting at index 0
	 */
		return this.getSpriteLeftHorizontal(spritesViews, widthSum, index);
		}
		else
		{
			HotAreaNode hot = (HotAreaNode)this.getModel();
	
			// In a vertical area, index is ignored and the horizontal bits place the sprite across
			// the column, the same rule as getDestinationX(spriteWidth).
			if ((hot.getAlignment() & 1) != 0)
			{
				return
					(double)(
						((RelativeLayout.LayoutParams)this.getLayoutParams()).leftMargin +
							(this.viewWidth() - spriteWidth)/2.0);
			}
			else if ((hot.getAlignment() & 2) != 0)
			{
				return
					(double)(
						((RelativeLayout.LayoutParams)this.getLayoutParams()).leftMargin +
							(this.viewWidth() - spriteWidth));
			}
			else
			{
				return (double)((RelativeLayout.LayoutParams)this.getLayoutParams()).leftMargin;
			}
		}
	}

	private double getSpriteLeftHorizontal(
		final Vector orderedViews,
		final double totalWidth,
		final int index)
	{
			// Starts at the aligned left edge of the whole group and adds the scaled width and
			// spacing of each sprite before index. An index at or past size() gives the group's
			// right end. Example: centered, leftMargin 100, width 400 and total 200 give 200;
			// index 1 after a first sprite of scaled width 80 gives 280.
			double destX = this.getDestinationX(totalWidth);
		for (int i = 0; i < orderedViews.size(); i ++)
		{
			if (index == i)
			{
				break;
			}
			destX += ((double)
				((SpriteNode)((SpriteView)orderedViews.get(i)).getModel()).
				getWidth() * this.getScale());//spr width for spritemodel,model scale
			// No spacing follows the last sprite, matching the n-1 gaps counted in sumWidths.
			if (i < orderedViews.size()-1)
			{
				destX += this.spacing;
			}
		}
		return destX;
	}

	/**
	 * Horizontal alignment flags: 1 centers, 2 aligns right, otherwise left.
	 */
	private double getDestinationX(final double mywidth)
	{
		AppUtils.logDebug("aaa HotArea getDestinationX, mywidth:" + mywidth);
		HotAreaNode hot = (HotAreaNode)this.getModel();

		// Bit 1 is tested first, so the group is centered when both 1 and 2 are set. Example:
		// leftMargin 100, width 400 and mywidth 120 give 240 centered, 380 right-aligned and 100
		// left-aligned. A mywidth wider than the area gives a start left of leftMargin.
		if ((hot.getAlignment() & 1) != 0)
		{
			AppUtils.logDebug("aaa HotArea getDestinationX, return middle:");
			return
				(double)(
					((RelativeLayout.LayoutParams)this.getLayoutParams()).leftMargin +
						(this.viewWidth() - mywidth)/2.0);
		}
		else if ((hot.getAlignment() & 2) != 0)
		{
			AppUtils.logDebug("aaa HotArea getDestinationX, return right:");
			return
				(double)(
					((RelativeLayout.LayoutParams)this.getLayoutParams()).leftMargin +
						(this.viewWidth() - mywidth));
		}
		else
		{
			AppUtils.logDebug("aaa HotArea getDestinationX, return left:");
			return (double)((RelativeLayout.LayoutParams)this.getLayoutParams()).leftMargin;
		}
	}

	public final double getSpriteTop(
		final double spriteHeight,
		final int index)
	{
		if (((HotAreaNode)this.getModel()).isHorizontal() == true)
		{
			HotAreaNode hot = (HotAreaNode)this.getModel();
	
			// In a horizontal area, index is ignored and only the vertical bits place the sprite
			// in the row, the same rule as getDestinationY(spriteHeight).
			if ((hot.getAlignment() & 4) != 0)
			{
				return
					(double)(
						((RelativeLayout.LayoutParams)this.getLayoutParams()).topMargin +
							(this.viewHeight() - spriteHeight)/2.0);
			}
			else if ((hot.getAlignment() & 8) != 0)
			{
				return
					(double)(
						((RelativeLayout.LayoutParams)this.getLayoutParams()).topMargin +
							(this.viewHeight() - spriteHeight));
			}
			else
			{
				return (double)((RelativeLayout.LayoutParams)this.getLayoutParams()).topMargin;
			}
		}
		else
		{
	Vector sprites = ((HotAreaNode)this.getModel()).getSprites();

	// spriteHeight is not used on this branch; the top comes only from the sprites ahead of index.
	double heightSum = this.sumHeights(sprites);
	final Vector spritesViews = new Vector();
	for (Object current : sprites)
	{
		spritesViews.add((SpriteView)((SpriteNode)current).getView());
	}

	/**
	 * Starting at index 0
	 */
		return this.getSpriteTopVertical(spritesViews, heightSum, index);
		}
	}

	private double getSpriteTopVertical(
		final Vector orderedViews,
		final double totalHeight,
		final int index)
	{
			// Vertical counterpart of getSpriteLeftHorizontal: the aligned group top plus the
			// scaled heights and spacing of the sprites before index.
			double destY = this.getDestinationY(totalHeight);

		for (int i = 0; i < orderedViews.size(); i ++)
		{
			if (index == i)
			{
				break;
			}
			destY += ((double)
				((SpriteNode)((SpriteView)orderedViews.get(i)).getModel()).
				getHeight() * this.getScale());//sprite height for spritemodel,model scale
			if (i < orderedViews.size()-1)
			{
				destY += this.spacing;
			}
		}
		return destY;
	}

	/**
	 * Vertical alignment flags: 4 centers, 8 aligns bottom, otherwise top.
	 */
	private double getDestinationY(final double myheight)
	{
		HotAreaNode hot = (HotAreaNode)this.getModel();

		// Bit 4 is tested before bit 8 and wins when both are set. Example: topMargin 20, height
		// 100 and myheight 60 give 40 centered, 60 bottom-aligned and 20 top.
		if ((hot.getAlignment() & 4) != 0)
		{
			return
				(double)(
					((RelativeLayout.LayoutParams)this.getLayoutParams()).topMargin +
						(this.viewHeight() - myheight)/2.0);
		}
		else if ((hot.getAlignment() & 8) != 0)
		{
			return
				(double)(
					((RelativeLayout.LayoutParams)this.getLayoutParams()).topMargin +
						(this.viewHeight() - myheight));
		}
		else
		{
			return (double)((RelativeLayout.LayoutParams)this.getLayoutParams()).topMargin;
		}
	}

	/**
	 * Does not depend on horizontal or vertical setting.
	 */
	private double viewWidth()
	{
		// Reads the layout-param width rather than the measured width. The params must hold a
		// pixel size, since MATCH_PARENT and WRAP_CONTENT are negative constants and would skew
		// every position.
		return (double)((RelativeLayout.LayoutParams)this.getLayoutParams()).width;
	}

	/**
	 * Does not depend on horizontal or vertical setting.
	 */
	private double viewHeight()
	{
		// Same layout-param rule as viewWidth, applied to height.
		return (double)((RelativeLayout.LayoutParams)this.getLayoutParams()).height;
	}
}
