/*
 * Shows an image from a SpriteNode and moves it between layers and hot areas. The model's x and y
 * are kept in unscaled units, and applyMargins multiplies them by scale2 into layout margins, so
 * every public move takes pixels and divides by scale2 first. Moves either jump at once or ease
 * toward a target in 25 ms handler steps; when a sprite settles and has a node, that node
 * reorganizes its sprites. The first applyScale with a parent records the home layer and position
 * used by flyHome.
 */
package pl.caltenex.ebooki.task.view;

import android.content.Context;
import android.os.Handler;
import android.widget.RelativeLayout;

import java.io.IOException;

import pl.caltenex.ebooki.task.node.SpriteNode;

public final class SpriteView extends NodeView implements Runnable {

    private Handler handler = new Handler();
    /**
     * Destination of the current move, in model units.
     */
    private double targetX;
    private double targetY;
    /**
     * Layer that held the sprite on its first scaling with a parent; flyHome moves it back there.
     */
    private LayoutNode parentLayer;
    private double homeX;
    private double homeY;          // pozycja początkowa
    double scale2 = 1.0;

    public SpriteView(Context context, SpriteNode model) throws IOException {
        super(context, model);
        setBackgroundDrawable(AppUtils.getBitmapDrawableFromAssetMode(model.getImagePath(), context, true));
    }

    private SpriteView(SpriteNode model, SpriteView spriteView) {
        super(spriteView.getContext(), model);
        // Shares the source view's drawable object rather than loading the asset again.
        setBackgroundDrawable(spriteView.getBackground());
    }

    @Override
    public final void release() {
        // Removes pending animation steps so run does not fire on a released view.
        handler.removeCallbacks(this);
        setBackgroundDrawable(null);
        setOnClickListener(null);
        clearModel();
        removeAllViews();
    }

    public final void duplicateSprite(SpriteNode model) {
        SpriteView spriteView = new SpriteView(model, this);
        ((NodeView) getParent()).addView(spriteView);
    }

    public final void flyToHotArea(HotAreaView hotAreaView, double side) {

        AppUtils.logDebug("aaa fly hot area side:" + side);

        NodeView.reparent(this, getParent3(), hotAreaView.getParent3());

        int insertIndex = hotAreaView.indexAtFraction(side);

        AppUtils.logDebug("aaa fly hot area insertIndex:" + insertIndex);

        int insertedAt = hotAreaView.indexOf((SpriteNode) getModel(), insertIndex);

        AppUtils.logDebug("aaa fly hot area insertedAt:" + insertedAt);

        // Only a result other than -1 from indexOf moves the sprite; otherwise it stays in the new
        // parent at its current margins.
        if (insertedAt != -1) {
            double x = hotAreaView.getSpriteLeft(((RelativeLayout.LayoutParams) getLayoutParams()).width, insertIndex);
            double y = hotAreaView.getSpriteTop(((RelativeLayout.LayoutParams) getLayoutParams()).height, insertIndex);

            animateTo(x, y);
        }
    }


    public final void teleportToHotArea(HotAreaView hotAreaView) {

        AppUtils.logDebug("aaa teleport hot area side:1.0");

        NodeView.reparent(this, getParent3(), hotAreaView.getParent3());

        // Uses the fixed fraction 1.0 where flyToHotArea takes the caller's side.
        int i = hotAreaView.indexAtFraction(1.0);

        AppUtils.logDebug("aaa teleport hot area insertIndex:" + i);

        int insertedAt = hotAreaView.indexOf((SpriteNode) getModel(), i);

        AppUtils.logDebug("aaa teleport hot area insertedAt:" + insertedAt);

        if (insertedAt != -1) {
            double x = hotAreaView.getSpriteLeft(((RelativeLayout.LayoutParams) getLayoutParams()).width, i);
            double y = hotAreaView.getSpriteTop(((RelativeLayout.LayoutParams) getLayoutParams()).height, i);

            // Unlike flyToHotArea, the position is applied at once with no animation, so the node
            // is reorganized here instead of at the end of run.
            targetX = x / scale2;
            targetY = y / scale2;
            ((SpriteNode) getModel()).setX(targetX);
            ((SpriteNode) getModel()).setY(targetY);
            applyMargins(((SpriteNode) getModel()).getX(), ((SpriteNode) getModel()).getY());

            SpriteNode sprite = (SpriteNode) getModel();
            if (sprite != null) {
                if (sprite.node != null) {
                    sprite.node.reorganizeSpritePositions();
                }
            }
        }
    }

    public final void flyHome() {

        AppUtils.logDebug("aaa fly home");

        NodeView.reparent(this, getParent3(), parentLayer);

        // homeX is in model units, so it is scaled up here and animateTo divides it back, e.g. 100
        // at scale2 1.5 becomes 150 px and a target of 100.
        animateTo(homeX * scale2, homeY * scale2);
    }

    public final void detachFromModel() {

        // The node link is cleared after detaching, so a later move that settles no longer
        // reorganizes any node.
        if (((SpriteNode) getModel()).node != null) {
            ((SpriteNode) getModel()).node.detachSprite((SpriteNode) getModel());
        }

        ((SpriteNode) getModel()).node = null;
    }

    public final void moveTo(double x, double y) {
        // Pixel input is stored in model units, e.g. 300 px at scale2 2.0 becomes 150.
        targetX = x / scale2;
        targetY = y / scale2;

        ((SpriteNode) getModel()).setX(targetX);
        ((SpriteNode) getModel()).setY(targetY);
        applyMargins(((SpriteNode) getModel()).getX(), ((SpriteNode) getModel()).getY());
    }

    private void animateTo(double x, double y) {
        targetX = x / scale2;
        targetY = y / scale2;

        ((SpriteNode) getModel()).setX(((RelativeLayout.LayoutParams) getLayoutParams()).leftMargin / scale2);
        ((SpriteNode) getModel()).setY(((RelativeLayout.LayoutParams) getLayoutParams()).topMargin / scale2);

        // The start point was just read back from the margins, which setCenter changes without
        // touching the model, so easing begins where the sprite is drawn.
        handler.postDelayed(this, 25);
    }

    @Override
    public final void run() {
        // Each step covers 20% of the remaining distance and snaps once within 2 units, e.g. from
        // 0 toward 100: 20, 36, 48.8 and so on until the snap to 100.
        if (Math.abs(((SpriteNode) getModel()).getX() - targetX) > 2) {
            ((SpriteNode) getModel()).setX(((SpriteNode) getModel()).getX() + (targetX - ((SpriteNode) getModel()).getX()) * .2);
        } else {
            ((SpriteNode) getModel()).setX(targetX);
        }

        if (Math.abs(((SpriteNode) getModel()).getY() - targetY) > 2) {
            ((SpriteNode) getModel()).setY(((SpriteNode) getModel()).getY() + (targetY - ((SpriteNode) getModel()).getY()) * .2);
        } else {
            ((SpriteNode) getModel()).setY(targetY);
        }

        applyMargins(((SpriteNode) getModel()).getX(), ((SpriteNode) getModel()).getY());

        // Exact comparison works because each axis ends by assigning the target itself; once both
        // settle, the owning node reorganizes.
        if (((SpriteNode) getModel()).getX() != targetX || ((SpriteNode) getModel()).getY() != targetY) {
            handler.postDelayed(this, 25);

        } else {
            SpriteNode sprite = (SpriteNode) getModel();
            if (sprite != null) {
                if (sprite.node != null) {
                    sprite.node.reorganizeSpritePositions();
                }
            }
        }
    }

    private void applyMargins(double x, double y) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        // Truncates to whole pixels; the model keeps the fractional value.
        params.leftMargin = (int) (scale2 * x);
        params.topMargin = (int) (scale2 * y);

        setLayoutParams(params);
        invalidate();
    }

    @Override
    public final void applyScale(double scale) {

        scale2 = scale;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) ((((SpriteNode) getModel()).getWidth()) * scale), (int) ((((SpriteNode) getModel()).getHeight()) * scale));
        params.leftMargin = (int) (((SpriteNode) getModel()).getX() * scale);
        params.topMargin = (int) (((SpriteNode) getModel()).getY() * scale);
        setLayoutParams(params);

        // Runs once, since parentLayer then stays set and later scalings leave home unchanged; the
        // parent must be a LayoutNode.
        if (parentLayer == null && getParent() != null) {
            parentLayer = (LayoutNode) getParent();
            homeX = ((RelativeLayout.LayoutParams) getLayoutParams()).leftMargin / scale2;
            homeY = ((RelativeLayout.LayoutParams) getLayoutParams()).topMargin / scale2;
        }
    }

    @Override
    public final String toString() {
        return "Sprite:id:" + getId();
    }

    public final void setCenter(double x, double y) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        // Takes the centre in pixels, e.g. x 200 with width 80 gives leftMargin 160; the model is
        // not updated.
        layoutParams.leftMargin = (int) (x - layoutParams.width / 2);
        layoutParams.topMargin = (int) (y - layoutParams.height / 2);
        setLayoutParams(layoutParams);
        invalidate();
    }
}
