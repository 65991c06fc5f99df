/*
 * A clickable on/off toggle bound to a radio node, whose background shows the on or off image
 * depending on the node's selected flag. Images come from assets when names are given, otherwise
 * from the built-in radio drawables. A click flips the selection, unless the node is pending, and
 * then redraws the background.
 */
package pl.caltenex.ebooki.task.view;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import pl.caltenex.ebooki.splash.R;
import pl.caltenex.ebooki.task.node.RadioNode;

public final class ToggleView extends NodeView implements OnClickListener {
    private String offImage, onImage;

	public ToggleView(Context context, RadioNode linkedNode, String offImage, String onImage) {
		super(context, linkedNode);
		this.offImage = offImage;
		this.onImage = onImage;
        setOnClickListener(this);
        if(linkedNode.isSelected()) {
            applyOnBackground();
        } else {
            applyOffBackground();
        }
	}

	@Override
	public final void release() {
		setBackgroundDrawable(null);
        setOnClickListener(null);
        clearModel();
        removeAllViews();
	}

    /**
     * A failed asset load is only logged, and the previous background stays.
     */
    private void applyOffBackground() {
        if(offImage != null) {
            try {
                setBackgroundDrawable(AppUtils.getBitmapDrawableFromAssetMode(offImage, getContext(), true));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
        	setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.radio));
        }
    }

    private void applyOnBackground() {
        if(onImage != null) {
            try {
                setBackgroundDrawable(AppUtils.getBitmapDrawableFromAssetMode(onImage, getContext(), true));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
        	setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.radio_pressed));
        }
    }

    @Override
	public final void onClick(View v) {
    	RadioNode node = (RadioNode)this.getModel();
    	
        // While the node is pending, clicks change nothing.
        if ( !node.isPending() ) {
            node.setSelected(!node.isSelected());
            refresh();
        }
	}

    /**
     * Brings the background in line with the node's current selection, including a selection
     * changed elsewhere.
     */
    public final void refresh() {
        if ( ((RadioNode)this.getModel()).isSelected() )
            applyOnBackground();
        else
            applyOffBackground();
    }
}
