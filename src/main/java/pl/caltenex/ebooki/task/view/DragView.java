/*
 * Handles dragging on top of a task scene. On touch down it picks the help page, a sprite or a
 * source point under the finger, then moves it or draws a line from it until the finger lifts.
 * Sprites and the page are moved into this view for the drag. On release a sprite flies to the hot
 * area it overlaps most or back home, a line joins the point under the finger, and the page goes
 * into an overlay with its new position saved in its model. The touch handler, startDrag and
 * dropAt share draggedView and the offsets. onDraw paints the connections of the registered source
 * points plus the line being dragged.
 */
package pl.caltenex.ebooki.task.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Iterator;
import java.util.Vector;

import pl.caltenex.ebooki.task.node.HotAreaNode;
import pl.caltenex.ebooki.task.node.LabelNode;
import pl.caltenex.ebooki.task.node.SimpleNode;
import pl.caltenex.ebooki.task.node.SourcePointNode;
import pl.caltenex.ebooki.task.node.SpriteNode;

public class DragView extends RelativeLayout implements LayoutNode {
	/**
	 * Supplies the help page and the main layout; onTouchEvent reads it on every event, so it has
	 * to be set before touches arrive.
	 */
	TaskView scene;
    /**
     * The view moved or connected in the current gesture, or null when no drag is running.
     */
    private NodeView draggedView;
    /**
     * Distance from the touch to the help page's top-left corner at touch down, kept so the page
     * follows the finger without jumping to it.
     */
    private float dragOffsetX, dragOffsetY;
    /**
     * startX and startY hold the centre of the source point a line is drawn from; touchX and
     * touchY hold its moving end.
     */
    private float touchX, touchY, startX, startY;
    
    /**
     * Colour and stroke for connection lines; the stroke width is set again from the view's scale
     * before each line is drawn.
     */
    Paint paint = new Paint();
    
    /**
     * sprites and points are searched on touch down, and dropTargets holds the hot areas checked
     * when a sprite is dropped. The setters keep the caller's vector itself, so clear() also
     * empties a vector that was passed in.
     */
    Vector
    	sprites = new Vector(),
    	points = new Vector(), 
    	dropTargets = new Vector();

	public final void setScene(TaskView scene) {
		this.scene = scene;
	}

    /**
     * Resets the view for a new scene; invalidate makes onDraw run again so no old lines stay on
     * screen.
     */
    public final void clear() {
    	dropTargets.clear();
    	sprites.clear();
    	points.clear();
		scene = null;
    	draggedView = null;
    	invalidate();
    }
    
	public DragView(Context context) {
		super(context);
		initPaint();
	}
    
	public DragView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}
	
	public DragView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}
	
	/**
	 * A RelativeLayout does not call onDraw while willNotDraw is on, so without this call the
	 * connection lines would not appear.
	 */
	private void initPaint() {
		paint.setColor(0xffffaa00);
		paint.setStrokeWidth(0);
		setWillNotDraw(false);
	}

	public final void setSprites(Vector imageViews) {
		this.sprites = imageViews;
	}
	
	public final void addPoint(PointView point) {
		points.add(point);
	}

    public final void setDropTargets(Vector dropTargets){
        this.dropTargets = dropTargets;
    }
	
	/**
	 * Returns true only for a touch down that starts a drag, or for events passed to the help
	 * scroller. A touch down that hits nothing returns false, so the rest of that gesture is not
	 * delivered here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final float x = event.getX();
		final float y = event.getY();
	    final PageView pageView = scene.getHelpView();

		// One rectangle is reused for every hit test below.
		Rect rect = new Rect();
		
		// touches on the visible help page scroller are passed straight to it
		if ( draggedView == null && pageView!=null && 
			pageView.getVisibility() == VISIBLE && 
			pageView.getScroller() != null &&
			pageView.getScroller().getGlobalVisibleRect(rect) &&
			rect.contains((int)x, (int)y)
		) {
			return pageView.getScroller().onTouchEvent(event);
		}
		
		switch ( event.getAction() ) {
		
		case MotionEvent.ACTION_DOWN: 
				
				// The help page is checked before sprites and points, so a page lying over them
				// takes the touch.
				if ( pageView!=null && 
					pageView.getVisibility() == VISIBLE && 
					pageView.getGlobalVisibleRect(rect) &&
					rect.contains((int)x, (int)y) 
				) {
					// Example: a touch at x 300 on a page whose absolute left is 250 gives an
					// offset of 50, and later moves place the page at x - 50.
					dragOffsetX = x - (float) NodeView.computeAbsoluteX(pageView, 0);
					dragOffsetY = y - (float) NodeView.computeAbsoluteY(pageView, 0);
					startDrag(pageView, x, y);
					return true;
					
				} else {
				
					// A touch down while a drag is still running starts nothing and returns false.
					if ( draggedView == null ) {
						for ( Iterator it = sprites.iterator(); it.hasNext(); ) {
							SpriteView imageView = (SpriteView)it.next();
							AppUtils.logDebug("ACTION_DOWN iterating sprite: "+imageView+" id "+((SpriteNode)imageView.getModel()).getName2());
								
							if ( imageView.getGlobalVisibleRect(rect) ) {
								AppUtils.logDebug("ACTION_DOWN rect: "+rect.left +" "+ rect.top +" "+ rect.right +" "+ rect.bottom+"   point:"+x+ " " +y);
									
								// A sprite whose linked node shows its answer stays locked; a
								// sprite with no linked node can always be picked.
								if ( rect.contains((int)x, (int)y) && (((SpriteNode)imageView.getModel()).node == null || !((SpriteNode)imageView.getModel()).node.isAnswerShown()) ) {
									startDrag(imageView, x, y);
									AppUtils.logDebug("ACTION_DOWN returning true");
									return true;
										
								} else {
									AppUtils.logDebug("ACTION_DOWN out of bounds");
								}
									
							} else {
								AppUtils.logDebug("ACTION_DOWN no rectangle returned!");
							}
								
						}
							
						// Points are tried only when no sprite was hit, and only a SourcePointNode
						// whose answer is not shown starts a line.
						for ( Iterator it = points.iterator(); it.hasNext(); ) {
							PointView pv = (PointView)it.next();
							AppUtils.logDebug("ACTION_DOWN iterating point: "+pv+" id "+pv.getModel().getName2());
								
							if ( pv.getGlobalVisibleRect(rect) ) {
								AppUtils.logDebug("ACTION_DOWN rect: "+rect.left +" "+ rect.top +" "+ rect.right +" "+ rect.bottom+"   point:"+x+ " " +y);
									
								if ( rect.contains((int)x, (int)y) && pv.getModel() instanceof SourcePointNode ) {
									AppUtils.logDebug("PI get node " + pv.getModel() + "  SourcePointNode?" + (pv.getModel() instanceof SourcePointNode));
									
									if(!((SourcePointNode) pv.getModel()).isAnswerShown()) {
										startDrag(pv, x, y);
										AppUtils.logDebug("ACTION_DOWN returning true");
										return true;
									} else {
										AppUtils.logDebug("SourcePointNode is locked!");
									}
								} else {
									AppUtils.logDebug("ACTION_DOWN out of bounds");
								}
									
							} else {
								AppUtils.logDebug("ACTION_DOWN no rectangle returned!");
							}
						}
							
					} else {
						AppUtils.logDebug("ACTION_DOWN view != null :"+draggedView);
					}
						
					AppUtils.logDebug("ACTION_DOWN returning false");
					return false;
				}

		case MotionEvent.ACTION_MOVE:
			
			// A sprite is centred under the finger and the page keeps its touch-down offset. For a
			// line, only the end point moves and the view is redrawn.
			if ( draggedView!=null ) {
				
				if ( draggedView instanceof SpriteView || draggedView instanceof PageView ) {
					
					if ( draggedView instanceof SpriteView ) {
						((SpriteView)draggedView).setCenter(x, y);
					
					} else {
						((PageView)draggedView).moveTo(x - dragOffsetX, y - dragOffsetY);
					}
					
				} else if ( draggedView instanceof PointView ) {
					touchX = x;
					touchY = y;
					invalidate();
				}
			}
			
			break;
			
		case MotionEvent.ACTION_UP:
			
			// A release with no drag in progress does nothing.
			if ( draggedView!=null )
				dropAt(x, y);
			
			break;
			
		case MotionEvent.ACTION_CANCEL:
			
			// A cancelled gesture ends the drag: a sprite flies home, a line is dropped without a
			// connection and the page is put back where it is.
			if ( draggedView instanceof SpriteView ) {
				((SpriteView)draggedView).flyHome();
				draggedView = null;
			} else if ( draggedView instanceof PointView ) {
				draggedView = null;
				invalidate();
			} else if ( draggedView!=null ) {
				// Only the help page gets here; it is dropped at the cancel position, as on a
				// normal release.
				dropAt(x, y);
			}
			
			break;
			
		default:
			AppUtils.logDebug("DEFAULT ACTRION");
			break;
		}
		
		// Move, up and cancel events are reported as not consumed.
		return false;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		for ( Iterator it = points.iterator(); it.hasNext(); ) {
			PointView pointView = (PointView)it.next();
			
			if ( pointView.getModel() instanceof SourcePointNode ) {
				SourcePointNode node = (SourcePointNode)pointView.getModel();
				
				for ( Iterator pit = node.getSourceDestinations().iterator(); pit.hasNext(); ) {
					SimpleNode dest = (SimpleNode)pit.next();
					// Centre = absolute left edge plus half the width; for example, left 40 and
					// width 30 give 55. Destinations use the same formula on their own views.
					float x1 = (float)(NodeView.computeAbsoluteX(pointView, 0) + pointView.getWidth() / 2);
					float y1 = (float)(NodeView.computeAbsoluteY(pointView, 0) + pointView.getHeight() / 2);
					float x2 = (float)(NodeView.computeAbsoluteX(dest.getView(), 0) + dest.getView().getWidth() / 2);
					float y2 = (float)(NodeView.computeAbsoluteY(dest.getView(), 0) + dest.getView().getHeight() / 2);
					// The stroke is 6 pixels at scale 1, so at scale 0.5 lines are 3 pixels wide.
					paint.setStrokeWidth((float)(6 * pointView.getScale()));
					canvas.drawLine(x1, y1, x2, y2, paint);
				}
			}
		}

		if ( draggedView!=null && draggedView instanceof  PointView ) {
			paint.setStrokeWidth((float)(6 * draggedView.getScale()));
			canvas.drawLine(startX, startY, touchX, touchY, paint);
		}
	}

	/**
	 * Sprites and the help page are moved into this view so they stay on top while dragging and
	 * share this view's coordinates. Point views stay where they are, and only a line starts.
	 */
	private void startDrag(NodeView view, double x, double y) {
		AppUtils.logDebug("START DRAG " + view.getId());
		if ( view instanceof SpriteView || view instanceof PageView ) {
			// reparent keeps the absolute position, so the view does not jump before it is moved
			// to the touch.
			NodeView.reparent(view, view.getParent3(), this);
			
			if ( view instanceof SpriteView ) {
			    ((SpriteView)view).detachFromModel();
			}
			  
			draggedView = view;
			
			if ( view instanceof SpriteView ) {
				((SpriteView)view).setCenter(x, y);
			} else {
				((PageView)view).moveTo(x - dragOffsetX, y - dragOffsetY);
			}
			
		} else {
			draggedView = view;
			// Start and end both begin at the point's centre, so the line has zero length until
			// the first move.
			startX = touchX = (float) (NodeView.computeAbsoluteX(view, 0) + view.getWidth() / 2);
			startY = touchY = (float) (NodeView.computeAbsoluteY(view, 0) + view.getHeight() / 2);
		}
	}
	
	/**
	 * Ends a drag at the release position. A sprite goes to a hot area or home, a line is stored
	 * as a connection when it ends on a point, and the help page is placed in an overlay.
	 */
	private void dropAt(double x, double y) {
		if ( draggedView instanceof SpriteView ) {
			SpriteView spriteView = (SpriteView)draggedView;
			
        	Rect rect = new Rect();
        	
        	Iterator it;
        	// Tracks the largest overlap found so far. A hot area wins only with a strictly larger
        	// area, so among equal ones the first in the vector stays.
        	double bestFit = 0;
        	HotAreaView bestView = null;
        	
        	for ( it = dropTargets.iterator(); it.hasNext(); ) {
        		HotAreaView hotAreaView = (HotAreaView)it.next();
        		
	    	    // A hot area is a candidate only if it is visible, its answer is not shown yet and
	    	    // it accepts this sprite.
	    	    if ( hotAreaView.getGlobalVisibleRect(rect) && !((HotAreaNode)hotAreaView.getModel()).isAnswerShown() && ((HotAreaNode)hotAreaView.getModel()).isAllowedSprite((SpriteNode)spriteView.getModel()) ) {
	    	    	double sl = NodeView.computeAbsoluteX(spriteView, 0);
	    	    	double st = NodeView.computeAbsoluteY(spriteView, 0);
	    	    	double sr = NodeView.computeAbsoluteX(spriteView, spriteView.getLayoutParams().width);
	    	    	double sb = NodeView.computeAbsoluteY(spriteView, spriteView.getLayoutParams().height);
	    	    	
	    	    	double hl = NodeView.computeAbsoluteX(hotAreaView, 0);
	    	    	double ht = NodeView.computeAbsoluteY(hotAreaView, 0);
	    	    	double hr = NodeView.computeAbsoluteX(hotAreaView, hotAreaView.getLayoutParams().width);
	    	    	double hb = NodeView.computeAbsoluteY(hotAreaView, hotAreaView.getLayoutParams().height);
	    	    	
	    	    	// calculate intersection area:
	    	    	
	    	    	double left = Math.max(sl, hl);
	    	    	double right = Math.min(sr, hr);
	    	    	double bottom = Math.min(sb, hb);
	    	    	double top = Math.max(st, ht);
	    	    	
	    	    	// Example: a sprite spanning 0 to 100 on both axes and a hot area spanning 50
	    	    	// to 200 across and 20 to 80 down give (100 - 50) * (80 - 20) = 3000. Boxes
	    	    	// that do not overlap give 0.
	    	    	double intersection = (left < right && top < bottom) ? ((right-left) * (bottom-top)) : 0;
		    	    
		    	    if ( intersection > bestFit ) {
		    	    	bestFit = intersection;
		    	    	bestView = hotAreaView;
		    	    }
        		}
        	}
        	
        	// No candidate overlapped, so the sprite returns to where it came from.
        	if ( bestFit == 0 )
        		spriteView.flyHome();
        	
        	else {
        		double ratio = 0.0;
        		
        		// relative position of the sprite's center along the hot area's destination range
        		if (((HotAreaNode)bestView.getModel()).isHorizontal() ) {
	        		// ratio places the sprite's centre along the hot area's destination range,
	        		// limited to 0..1. Example: a range of 100 to 300 with centre 150 gives 0.25;
	        		// a range of zero length leaves 0.
	        		double center = NodeView.computeAbsoluteX(spriteView, spriteView.getLayoutParams().width / 2);
	        		// Destination bounds are measured from the hot area's parent, so they are
	        		// converted through that parent.
	        		double left = NodeView.computeAbsoluteX(bestView.getParent3(), bestView.getDestinationXLeft());
	        		double right = NodeView.computeAbsoluteX(bestView.getParent3(), bestView.getDestinationXRight());
	        		
	        		if ( center < left ) {
	        			ratio = 0;
	        		
	        		} else if ( center > right ) {
	        			ratio = 1;
	        		
	        		} else if (right - left > 0){
	        			ratio = (center - left) / (right - left);
	        		}
	        		
        		} else {
	        		double center = NodeView.computeAbsoluteY(spriteView, spriteView.getLayoutParams().height / 2);
	        		double top = NodeView.computeAbsoluteY(bestView.getParent3(), bestView.getDestinationYTop());
	        		double bottom = NodeView.computeAbsoluteY(bestView.getParent3(), bestView.getDestinationYBottom());
	        		
	        		if ( center < top ) {
	        			ratio = 0;
	        		
	        		} else if ( center > bottom ) {
	        			ratio = 1;
	        		
	        		} else if (bottom - top> 0){
	        			ratio = (center - top) / (bottom - top);
	        		}
        		}
        		
        		spriteView.flyToHotArea(bestView, ratio);
        	}
        
        } else if ( draggedView instanceof PointView ) {
			Rect rect = new Rect();
			
			for ( Iterator it = points.iterator(); it.hasNext(); ) {
				PointView point = (PointView)it.next();
				
				// The line connects to the first point under the release position whose model is a
				// SimpleNode; releasing anywhere else stores nothing.
				if ( point.getGlobalVisibleRect(rect) && rect.contains((int)x, (int)y) && point.getModel() instanceof SimpleNode ) {
					((SourcePointNode) draggedView.getModel()).addDestination((SimpleNode)point.getModel());	
					break;
				}
			}
			
			// The redraw removes the rubber-band line; a new connection now shows through the
			// source's destinations.
			draggedView = null;
			invalidate();
			
		} else if ( draggedView instanceof PageView ) {
			((PageView)draggedView).moveTo(x - dragOffsetX, y - dragOffsetY);
			// The page leaves this view for an overlay built on the main layout; reparent keeps
			// its absolute position.
			NodeView.reparent(draggedView, this, PageView.createOverlay(scene.getMainLayout()));
			PageView pageView = (PageView)draggedView;

		    // The model stores unscaled coordinates, so margins are divided by the scale: a left
		    // margin of 300 at scale 1.5 is saved as x 200.
		    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)pageView.getLayoutParams();

			((LabelNode)pageView.getModel()).setX(lp.leftMargin / pageView.getScale() );
			((LabelNode)pageView.getModel()).setY(lp.topMargin / pageView.getScale() );
			
			draggedView = null;
		}
	
		draggedView = null;
	}

	/**
	 * Zero offsets and no layout parent make this view the root of the coordinate chain, so
	 * absolute positions from NodeView are relative to this view.
	 */
	@Override
	public final int getWidth2() {
		return 0;
	}

	@Override
	public final int getHeight2() {
		return 0;
	}

	@Override
	public final LayoutNode getParent3() {
		return null;
	}

	@Override
	public final void addChild(LayoutNode child) {
		addView((View)child);
	}

	@Override
	public final void removeChild(LayoutNode child) {
		removeView((View)child);
	}	
}
