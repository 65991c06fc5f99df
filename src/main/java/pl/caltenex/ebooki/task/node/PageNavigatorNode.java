/*
 * Paging node holding a list of AnchorBean entries and an index into it, with next and previous
 * ButtonNode children placed on its right and left edges. When the normal image is null, the
 * constructor builds each button from built-in arrow drawables; otherwise it uses the given
 * images, and a null touched image reuses the normal one. moveForward and moveBack change the
 * index only within the list bounds, and getCurrentPageName returns the key of the entry at the
 * index.
 */
package pl.caltenex.ebooki.task.node;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import java.util.Vector;

import pl.caltenex.ebooki.splash.R;

/**
 * Node with forward and backward arrow buttons,
 * keeping the navigation index within a list of pages.
 *
 */
public final class PageNavigatorNode extends PositionedNode {

	private Vector /*<AnchorBean>*/ pages;
	
	/**
	 * Starts at 0, the first page.
	 */
	private int pageIndex;
	
	private ButtonNode nextButton, prevButton;
	
	public PageNavigatorNode(Context ctx, String name, Node2 parent, 
			double x, double y, double width, double height, 
			Vector /*<AnchorBean>*/ pages,
			String prevImage, String prevTouchedImage, 
			String nextImage, String nextTouchedImage) {
		super(parent, name, x, y, width, height);
		this.pages = pages;
        Resources r = ctx.getResources();
        // A margin of 10 dp and a button side of 64 dp are converted to pixels for the display
        // density, giving 20 and 128 at density 2.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, r.getDisplayMetrics());
        
        if (nextImage == null) {
        	// The next button sits one margin in from the right edge and is centered vertically:
        	// width 500, px 20 and size 128 give x 352, and height 300 gives y 86.
        	addChild(nextButton = new ButtonNode(this, 
        			getName2()+"_next_button", 
        			width - px - size, 
        			(height / 2d) - (size / 2f), 
        			size, size,
        			R.drawable.right, 
        			R.drawable.right_pressed,
        			"next", getName2()));
        } else {
            addChild(nextButton = new ButtonNode(this, 
                    getName2()+"_next_button", 
                    width - px - size, 
                    (height / 2d) - (size / 2f), 
                    size, size,
                    nextImage, nextTouchedImage != null ? nextTouchedImage : nextImage,
                    "next", getName2()));        	
        }
        
        if (prevImage == null) {
            addChild(prevButton = new ButtonNode(this, 
                    getName2()+"_prev_button", 
                    px, 
                    (height / 2d) - (size / 2f),
                    size, size,
                    R.drawable.left, 
                    R.drawable.left_pressed,
                    "prev", getName2()));     		        	
        } else {
            addChild(prevButton = new ButtonNode(this, 
                    getName2()+"_prev_button", 
                    px, 
                    (height / 2d) - (size / 2f),
                    size, size,
                    prevImage, prevTouchedImage != null ? prevTouchedImage : prevImage,
                    "prev", getName2()));     		        	
        }        
	}

	public final ButtonNode getNextButton() {
	    return nextButton;
	}
        
    public final ButtonNode getPrevButton() {
        return prevButton;
    }
    
    public final boolean hasNext() {
    	return pageIndex < pages.size() - 1;
    }
    
    public final boolean hasPrevious() {
    	return pageIndex > 0;
    }
    
    public final String getCurrentPageName() {
		// elementAt throws ArrayIndexOutOfBoundsException when the list is empty.
		AnchorBean bean = (AnchorBean)pages.elementAt(pageIndex);
		return bean.key;
    }
    
    public final void moveBack() {
    	if (pageIndex > 0) {
    		pageIndex--;
    	}
    }
    
    public final void moveForward() {
    	if (pageIndex < pages.size()-1) {
    		pageIndex++;
    	}
    }
	
}
