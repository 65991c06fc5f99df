/*
 * Shows one page bitmap at a time from a list of asset paths, and lets the user zoom and pan it
 * and swipe to neighbouring pages. Zoom comes from pinch through the scale detector and from the
 * zoom buttons through onZoom; the helper listeners built in init receive this view. onDraw raises
 * the scale to the fill minimum and clamps the offsets before drawing. A touch release after a
 * long enough swipe loads the previous or next page. setPages is the only place the page list is
 * set.
 */
package pl.caltenex.ebooki;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ZoomButtonsController;

import java.util.ArrayList;

import pl.caltenex.ebooki.task.view.AppUtils;

public class ZoomView extends View implements View.OnTouchListener, ZoomButtonsController.OnZoomListener {

	/**
	 * Both start at 0.1, so the first onDraw with a page normally raises scale to the fill
	 * minimum.
	 */
	private double initialScale = 0.1f;
	double maxScale = 3.0;
	private double minScale = 0.1f;
	float scale = (float) initialScale;
	
	int viewWidth;
	private int viewHeight;
	
	/**
	 * The offsets are the screen position of the page's top-left corner, so they are 0 or negative
	 * once the page is larger than the view.
	 */
	float offsetX = 0;
	float offsetY = 0;
	
	
	private ScaleGestureDetector scaleDetector = null;
	private GestureDetector gestureDetector = null;
	ZoomFlingAnimation listener = null;

	private ArrayList pageUrls = null;
	Bitmap pageBitmap = null;
	private int pageIndex = 0;
	
	private Paint paint;
	float swipeOffset = 0;
	boolean dragging = false;
	
	public ZoomView(Context context) {
		super(context);
		init(context);
	}

	public ZoomView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init(context);
	}
	
	public ZoomView(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		init(context);
	}
	
	private PageListener helper = null;
	
	private Context context = null;
	
	private void init(Context context) {
		this.context = context;
		setBackgroundColor(SplashActivity.getBackgroundColor());
		
		scaleDetector = new ScaleGestureDetector(context, new ZoomScaleListener(this));
		scaleDetector.setQuickScaleEnabled(false);
		gestureDetector = new GestureDetector(context, new ZoomGestureListener3(this));
		setOnTouchListener(this);

		paint = new Paint();
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		
		zoomButtons = new ZoomButtonsController(this);
        zoomButtons.setOnZoomListener(this);
        zoomButtons.setZoomSpeed(50);
        updateZoomButtons();
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		viewWidth = getWidth();
		viewHeight = getHeight();
		
		int bitmapWidth = 1;
		int bitmapHeight = 1;
		double aspect = 1.0;
		
		if(pageBitmap != null) {
			bitmapWidth = pageBitmap.getWidth();
			bitmapHeight = pageBitmap.getHeight();
			aspect = (double) bitmapWidth / bitmapHeight;
		}
		
		// Never let the page become smaller than the view.
		if(pageBitmap != null && viewWidth > viewHeight) {
			double viewAspect = (double) viewWidth / viewHeight;
			if(viewAspect >= aspect) {
				if(bitmapHeight * scale < viewHeight) {
					scale = (float) viewHeight / bitmapHeight;
					updateZoomButtons();
				}
			} else {
				if(bitmapWidth * scale < viewWidth) {
					scale = (float) viewWidth / bitmapWidth;
					updateZoomButtons();
				}
			}
			
		} else if(pageBitmap != null) {
			if(bitmapWidth * scale < viewWidth) {
				scale = (float) viewWidth / bitmapWidth;
				updateZoomButtons();
			}
		}
		
		// Center the page if it is smaller than the view, otherwise clamp the offset to its edges.
		if(bitmapWidth * scale < viewWidth) {
			offsetX = -(bitmapWidth * scale - viewWidth) / 2;
		} else {
			if(offsetX > 0) {
				offsetX = 0;
			} else if(offsetX < -(bitmapWidth * scale - viewWidth)) {
				offsetX = -(bitmapWidth * scale - viewWidth);
			}
		}
		
        if(bitmapHeight * scale < viewHeight) {
			offsetY = -(bitmapHeight * scale - viewHeight) / 2;
		} else {
		
			if(offsetY > 0) {
				offsetY = 0;
			} else {
				if(offsetY < -(bitmapHeight * scale - viewHeight)) {
					offsetY = -(bitmapHeight * scale - viewHeight);
				}
			}
		}
		
		RectF newBounds = new RectF();

		// With no bitmap the sizes above stay 1 and nothing is drawn, so only the background
		// shows.
		if(pageBitmap != null) {
			float width = (float)pageBitmap.getWidth() * scale;
			float height = (float)pageBitmap.getHeight() * scale;
			
			newBounds.left = offsetX;
	        newBounds.right = newBounds.left + width;
	        newBounds.top = offsetY;
	        newBounds.bottom = newBounds.top + height;
			canvas.drawBitmap(pageBitmap, null, newBounds, paint);
		}
	}

	@Override
	public boolean onTouch(View view, final MotionEvent motionEvent) {
		boolean handled = false;
		
		// When no pinch is running, the gesture detector's result replaces the scale detector's as
		// the return value.
		handled = scaleDetector.onTouchEvent(motionEvent);    
        // gestureDetector sees the event only while scaleDetector.isInProgress() returns false.
        if(!scaleDetector.isInProgress()) 
        {
        	handled = gestureDetector.onTouchEvent(motionEvent);
		}
		
		if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
			if(swipeOffset != 0) {
				// A release after dragging more than half the view width to the right shows the
				// previous page, wrapping from the first to the last. The same distance to the
				// left shows the next page, wrapping from the last to the first.
				if(swipeOffset > getWidth() / 2) {
					AppUtils.logDebug(toString() + "SWIPE LEFT!");
					int newIndex = pageIndex - 1;
					if(newIndex < 0) {
						newIndex = pageUrls.size() - 1;
					}
					// With a single page the wrapped index equals the current one, so nothing
					// reloads.
					if(newIndex != pageIndex) {
						pageIndex = newIndex;
						loadPage(pageIndex);
					}
					
					clearAnimation();
				} else if(swipeOffset < -getWidth() / 2) {  
					AppUtils.logDebug(toString() + "SWIPE RIGHT!");  
					int newIndex = pageIndex + 1;
					if(newIndex >= pageUrls.size()) {
						newIndex = 0;
					}
					if(newIndex != pageIndex) {
						pageIndex = newIndex;
						loadPage(pageIndex);
					}
					clearAnimation();
				}
				// Any nonzero swipe, long enough or not, is reset on release and the view is
				// redrawn.
				swipeOffset = 0;
				dragging = false;
				invalidate();
				
			}
			
		}
		return handled;
		
	}

	public final void setPages(ArrayList pageUrls, int pageIndex) {
		this.pageUrls = pageUrls;
		this.pageIndex = pageIndex;
		loadPage(pageIndex);
	}

	private void loadPage(int index) {
		// Asset names are flat, e.g. "pages/p1.jpg" is read as "pages_p1.jpg" from the package.
		String assetFile = ((String) pageUrls.get(index)).replaceAll("/", "_");
		
		// Cleared first, so a failed read or decode leaves no bitmap rather than the previous
		// page. loadPage does not invalidate; the swipe path redraws afterwards.
		pageBitmap = null;
		try {
			
			EbookPackage ebookPackage = EbookPackage.getInstance();
			byte[] data = ebookPackage.readAsset(assetFile);
			pageBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
	    // Visible zoom buttons get the event first. Only when they do not consume it does it go to
	    // onTouch and then to the default dispatch.
	    if (zoomButtons != null && zoomButtons.isVisible() && zoomButtons.onTouch(this, event) && isEnabled()) {
	        return true;
	    }
	    if(onTouch(this, event)) {
	    	return true;
	    }
	    return super.dispatchTouchEvent(event);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		if(zoomButtons != null) {
			// Hides the zoom controls so they do not stay on screen after the view leaves its
			// window.
			zoomButtons.setVisible(false);
		}
	    super.onDetachedFromWindow();
	}
	
	
	@Override
	public void onVisibilityChanged(boolean visible) {
		
	}


    ZoomButtonsController zoomButtons = null;
	
    
    
	@Override
	public void onZoom(boolean zoomIn) {
		// Offsets are taken relative to the view centre and scaled by the factor actually applied,
		// so the point under the centre stays put. For example, at scale 2.9 a zoom in by 1.05
		// would give 3.045, which is clamped to 3, so the factor becomes 3/2.9.
		float lastx = offsetX - getWidth() / 2;
		float lasty = offsetY - getHeight() / 2;
    	float newScale = 0.95f;
		if(zoomIn) {
			newScale = 1.05f;
		}
	
		float ns = scale;
		scale *= newScale;
		if(scale > maxScale) {
			scale = (float) maxScale;
			newScale = (float) (maxScale / ns);
		}
		if(scale < minScale) {
			scale = (float) minScale;
			newScale = (float) (minScale / ns);
		}
		lastx *= newScale;
		lasty *= newScale;
		
		offsetX = lastx + getWidth() / 2;
		offsetY = lasty + getHeight() / 2;
		
		updateZoomButtons();
		invalidate();
		
	}
	
	final void updateZoomButtons() {
		if(zoomButtons != null) {
			// Each button is disabled at its limit: zoom in at maxScale 3 and zoom out at minScale
			// 0.1.
			zoomButtons.setZoomInEnabled(scale < maxScale);
			zoomButtons.setZoomOutEnabled(scale > minScale);
		}
	}
	
	


}
