/*
 * Shows one page image of a page navigator, with previous and next buttons over it that both
 * report clicks to this view. A click moves the navigator back or forward and loads the image of
 * the new current page from the assets. It then shows or hides each button depending on whether a
 * page exists in that direction. Construction failures are wrapped in a NodeException; load
 * failures after a click are only logged.
 */
package pl.caltenex.ebooki.task.view;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;

import pl.caltenex.ebooki.task.node.NodeException;
import pl.caltenex.ebooki.task.node.PageNavigatorNode;

public final class SlideShowView extends NodeView implements OnClickListener {
    private ImageView image;

	public SlideShowView(Context context, PageNavigatorNode navigator) throws NodeException {
		super(context, navigator);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The image is added first, so the buttons added after it are drawn above it.
        this.addView(image, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        try {
            addView(new PrevButtonView(this, context, ((PageNavigatorNode)getModel()).getPrevButton(), this));
            addView(new NextButtonView(this, context,((PageNavigatorNode)getModel()).getNextButton(), this));
            loadImage();
            updateButtons();

        } catch (Exception e) {
        	e.printStackTrace();
            throw new NodeException("SlideShow constructor exception: " + e.getMessage());
        }
	}

	@Override
	public final void release() {
        if(image != null) {
            image.setImageDrawable(null);
        }

        setOnClickListener(null);
        clearModel();
        removeAllViews();
	}

	@Override
	public final void onClick(View v) {
        if ( v instanceof ClickableButtonView ) {
        	// getDetails tells which button was clicked; any other value is ignored.
        	switch( ((ClickableButtonView)v).getDetails() ) {
        	case prev:
                ((PageNavigatorNode)getModel()).moveBack();

                try {
                    // If loading fails, the navigator has already moved, so the old image stays
                    // while the buttons follow the new page.
                    loadImage();
                } catch (Exception e) {
                	e.printStackTrace();
                }

                updateButtons();
	            break;
	            
	        case next:
                ((PageNavigatorNode)getModel()).moveForward();

                try {
                    loadImage();
                } catch (Exception e) {
                	e.printStackTrace();
                }

                updateButtons();
	            break;
	        }
        }
	}

    private void loadImage() throws IOException {
        image.setImageDrawable(AppUtils.getBitmapDrawableFromAssetMode(((PageNavigatorNode)this.getModel()).getCurrentPageName(), this.getContext(), false));
    }

    /**
     * GONE hides a button at either end, so these buttons cannot move the navigator past its first
     * or last page.
     */
    private void updateButtons()  {
        ((PageNavigatorNode)this.getModel()).getPrevButton().getView().setVisibility(((PageNavigatorNode)this.getModel()).hasPrevious() ? RelativeLayout.VISIBLE : RelativeLayout.GONE );
        ((PageNavigatorNode)this.getModel()).getNextButton().getView().setVisibility(((PageNavigatorNode)this.getModel()).hasNext() ? RelativeLayout.VISIBLE : RelativeLayout.GONE );
    }

}
