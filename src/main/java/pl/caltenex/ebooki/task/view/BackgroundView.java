/*
 * Shows one of two images named by its LinkNode as the view background: getFirst for the primary
 * and getSecond for the secondary, both decoded as ARGB_4444 through AppUtils.
 */
package pl.caltenex.ebooki.task.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import pl.caltenex.ebooki.task.node.LinkNode;

public final class BackgroundView extends NodeView {

    public BackgroundView(Context context, LinkNode linkDescription) {
        super(context, linkDescription);
    }

    @Override
    public void release() {
        setBackgroundDrawable(null);
        clearModel();
    }

    public void clearBackground() {
        // Replaces whichever image drawable was set with full transparency.
        setBackgroundColor(0x00000000);
    }

    public void applyPrimaryBackground() {
        loadBackground(((LinkNode) getModel()).getFirst());
    }

    public void applySecondaryBackground() {
        loadBackground(((LinkNode) getModel()).getSecond());
    }

    private void loadBackground(String bgImagePath) {
        try {
            Drawable drawable = AppUtils.getBitmapDrawableFromAssetMode(bgImagePath, getContext(), true);
            setBackgroundDrawable(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
