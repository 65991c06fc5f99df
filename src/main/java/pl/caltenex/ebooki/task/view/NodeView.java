/*
 * Base view for positioned task nodes. Each instance is bound to its model node and acts as a
 * layout node whose left and top margins are its offset in the parent. The static helpers add up
 * offsets along the layout-node parent chain to get absolute positions, and reparent uses them to
 * move a view to another parent without changing its absolute position. applyScale turns the
 * model's position and size into layout params at a given scale and passes the scale down to
 * positioned children.
 */
package pl.caltenex.ebooki.task.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Vector;

import pl.caltenex.ebooki.task.node.Node2;
import pl.caltenex.ebooki.task.node.PositionedNode;

public abstract class NodeView extends RelativeLayout implements LayoutNode {
	private double scale = 1.0;
    private PositionedNode node;
	
	/**
	 * The model gets a link back to this view before the view stores the model.
	 */
	public NodeView(Context context, PositionedNode node) {
		super(context);
        node.setView(this);
        this.node = node;
	}

	public final double getScale() {
		return scale;
	}
	
	public final void setScale( double scale ) {
		this.scale = scale;
	}

    public final PositionedNode getModel() {
        return node;
    }

    /**
     * After this, getModel returns null, so methods that read the model cannot work on a released
     * view.
     */
    public final void clearModel() {
        this.node = null;
    }

    public abstract void release();

    /**
     * Reads the left margin as this node's x offset in its parent; the layout params must be
     * RelativeLayout params.
     */
    @Override
    public int getWidth2() {
        return ((RelativeLayout.LayoutParams)getLayoutParams()).leftMargin;
    }

    @Override
    public int getHeight2() {
        return ((RelativeLayout.LayoutParams)getLayoutParams()).topMargin;
    }
	
	@Override
	public final void addChild(LayoutNode child) {
		addView((View)child);
	}

	@Override
	public final void removeChild(LayoutNode child) {
		removeView((View)child);
	}

    @Override
    public LayoutNode getParent3() {
        // A parent that is not a layout node ends the chain used by the absolute-position helpers.
        return this.getParent() instanceof LayoutNode ? (LayoutNode) this.getParent() : null;
    }

    // moves the view to a new parent while keeping its absolute position
    public static void reparent(NodeView view, LayoutNode oldParent, LayoutNode newParent) {
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)view.getLayoutParams();

        // Example: margin 20 in a parent at absolute 100 becomes 120; in a new parent at absolute
        // 40 it then becomes 80, so the absolute x stays 120.
        int oldAbsX = (int)computeAbsoluteX(oldParent, 0);
        int oldAbsY = (int)computeAbsoluteY(oldParent, 0);

        p.leftMargin += oldAbsX;
        p.topMargin += oldAbsY;

        // Removal comes first because Android refuses to add a view that still has a parent.
        oldParent.removeChild(view);
        newParent.addChild(view);

        p = (RelativeLayout.LayoutParams)view.getLayoutParams();

        int newAbsX = (int)computeAbsoluteX(newParent, 0);
        int newAbsY = (int)computeAbsoluteY(newParent, 0);

        p.leftMargin -= newAbsX;
        p.topMargin -= newAbsY;
    }

    // sums the offsets of the node and all of its layout ancestors
    public static double computeAbsoluteX(LayoutNode node, double x) {
        // Each node's offset is added while climbing, and the topmost node's offset is added at
        // the end. Example: x 5, a node offset of 10 and a parent at 30 with no parent give 45.
        while (node.getParent3() != null) {
            Object prev = node;
            node = node.getParent3();

            x += ((LayoutNode)prev).getWidth2();
        }

        return x + node.getWidth2();
    }

    public static double computeAbsoluteY(LayoutNode node, double y) {
        while (node.getParent3() != null) {
            Object prev = node;
            node = node.getParent3();

            y += ((LayoutNode)prev).getHeight2();
        }

        return y + node.getHeight2();
    }

    public void applyScale(double scale) {
        setScale(scale);

        // Size and position are the model's values times the scale, truncated; for example, x 100
        // at scale 1.5 gives a left margin of 150.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams( (int)(getModel().getWidth() * scale), (int)(getModel().getHeight() * scale) );
        p.leftMargin = (int)(getModel().getX() * scale);
        p.topMargin = (int)(getModel().getY() * scale);

        setLayoutParams(p);

        // Children that are not positioned nodes are skipped; the rest take the same scale.
        for (Node2 child : (Vector<Node2>) getModel().getChildren()) {
            if (child instanceof PositionedNode)
                child.getView().applyScale(scale);
        }
    }
}
