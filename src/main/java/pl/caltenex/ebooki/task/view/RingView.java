/*
 * Clickable view that draws its HitNode's ring into a bitmap once, at construction, and shows it
 * as the background while the node is selected, transparent otherwise. Clicks toggle the selection
 * until the node is committed; after that they do nothing.
 */
package pl.caltenex.ebooki.task.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import pl.caltenex.ebooki.task.node.HitNode;

public final class RingView extends NodeView implements View.OnClickListener {

    Bitmap ring;

    public RingView(final Context c, final HitNode model) {
        super(c, model);
        this.setOnClickListener(this);
        // Stroke width grows with priority, and the bitmap is padded by it on every side: priority
        // 5 gives 6px, so a 40x20 node gets a 52x32 bitmap with the oval inset by 6px.
        final float hintRing = 1.2f * (float) model.getPriority();
        this.ring = Bitmap.createBitmap((int) (model.getWidth() + 2 * hintRing),
                (int) (model.getHeight() + 2 * hintRing),
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(this.ring);
        final Paint p = new Paint();
        p.setColor(model.getCode());
        p.setStrokeWidth(hintRing);
        p.setStyle(Paint.Style.STROKE);
        // A 360-degree arc draws the whole oval outline, in the color that getCode returns.
        canvas.drawArc(new RectF(hintRing, hintRing,
                        this.ring.getWidth() - hintRing,
                this.ring.getHeight() - hintRing), 0, 360, false, p);

    }

    @Override
    public final void release() {
        if (this.ring != null) {
            this.ring = null;
        }
        this.setBackgroundDrawable(null);
        this.setOnClickListener(null);
        this.clearModel();
        this.removeAllViews();
    }

    @Override
    public final void onClick(final View v) {
        final HitNode h = (HitNode) this.getModel();
        if (!h.isCommitted()) {
            h.setSelected(!h.isSelected());
            this.updateBackground();
        }
    }

    /**
     * Shows the ring while the node is selected.
     */
    public final void updateBackground() {
        if (((HitNode) this.getModel()).isSelected()) {
            // Each call wraps the same bitmap in a new drawable; the ring itself is not redrawn.
            final Drawable d = new BitmapDrawable(this.ring);
            this.setBackgroundDrawable(d);
        } else {
            this.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
