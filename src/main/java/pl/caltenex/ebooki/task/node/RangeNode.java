/*
 * Positioned node whose two bounds are read from color strings and whose value is passed to a
 * ScaledBarView as a width ratio.
 */
package pl.caltenex.ebooki.task.node;

import pl.caltenex.ebooki.task.view.AppUtils;
import pl.caltenex.ebooki.task.view.ScaledBarView;

public final class RangeNode extends PositionedNode
{
	double value;
	
	private int minValue;
	private int maxValue;
	
	public RangeNode(Node2 parent, String nodeId2, double x, double y, double w, double h,String colorStart,
			String colorEnd)
	{
		super(parent, nodeId2, x, y, w, h);
		
		// Both bounds hold the ints that AppUtils.parseColor returns for the start and end colors.
		minValue=AppUtils.parseColor(colorStart);
		maxValue=AppUtils.parseColor(colorEnd);	
	}

	public final int getMinValue() {
		return minValue;
	}

	public final int getMaxValue() {
		return maxValue;
	}

	public final void setValue( double width ) {
		value=width;
		
		// A view must already be bound and must be a ScaledBarView; otherwise this throws
		// NullPointerException or ClassCastException.
		ScaledBarView temp = (ScaledBarView)getView();
		
		temp.setWidthRatio(width);
	}
	
}
