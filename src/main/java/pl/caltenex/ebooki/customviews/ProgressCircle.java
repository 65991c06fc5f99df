/*
 * Draws a ring of short line segments centered in the clip bounds: first the whole ring in one
 * paint, then a run of segments over it in a second paint. init precomputes the segments once, and
 * setValue turns a 0 to 1 fraction into the covered angle. Subclasses change the run by overriding
 * getOffset, getCount and isBackground.
 */
package pl.caltenex.ebooki.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import pl.caltenex.ebooki.splash.R;

public class ProgressCircle extends View {

    protected static final float SEGMENT_ANGLE = 3;

    private Paint arcPaint = new Paint();
    private Paint shadowPaint = new Paint();
    protected float angle;
    private float radius;
    private float ringRadius;
    private int backgroundColor;
    private RectF oval = new RectF();
    private float strokeWidth;
    private Rect clipRect = new Rect();
    /**
     * Holds 241 lines of four floats each, matching the init loop's j from 0 to 240.
     */
    private float[] points = new float[964];

    public ProgressCircle(Context context) {
        super(context);
        init(null, 0);
    }

    public ProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ProgressCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    protected void init(AttributeSet attrs, int defStyleAttr) {
        backgroundColor = getResources().getColor(R.color.light_blue_semitransparent);
        arcPaint.setColor(getResources().getColor(R.color.blue));
        shadowPaint.setColor(getResources().getColor(R.color.dark_blue));

        final float innerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27,
                getResources().getDisplayMetrics());
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics());
        // Centering the 8dp stroke on the 31dp ring makes it span from 27dp to 35dp.
        ringRadius = (radius + innerRadius) / 2;
        strokeWidth = radius - innerRadius;
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStrokeJoin(Paint.Join.ROUND);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setAntiAlias(true);
        shadowPaint.setStrokeWidth(strokeWidth);
        shadowPaint.setStrokeJoin(Paint.Join.ROUND);
        shadowPaint.setStrokeCap(Paint.Cap.ROUND);
        shadowPaint.setAntiAlias(true);

        float prevX = 0, prevY = -ringRadius;
        int fragments = 240;
        for (int j = 0; j <= fragments; j++) {
            // Each step is 3 degrees (SEGMENT_ANGLE), clockwise from the top; 241 steps cover just
            // over two turns, so a run that starts late in the first turn stays inside the array.
            double rad = (j + 1) * 2 * Math.PI / (fragments / 2f);
            float x = (float) (ringRadius * Math.sin(rad));
            float y = (float) (-ringRadius * Math.cos(rad));
            points[4 * j + 0] = prevX;
            points[4 * j + 1] = prevY;
            points[4 * j + 2] = x;
            points[4 * j + 3] = y;
            prevX = x;
            prevY = y;
        }
    }

    public void setValue(float value) {
        // Clamped to 0..1, so 0.5 gives 180 degrees.
        angle = 360 * Math.max(0, Math.min(1, value));
        invalidate();
    }

    protected int getOffset() {
        return 0;
    }

    protected int getCount() {
        // At four floats per segment, 180 degrees gives 60 segments and 240 floats.
        return (int) (angle / SEGMENT_ANGLE) * 4;
    }

    protected boolean isBackground() {
        return false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (isBackground()) {
            canvas.drawColor(backgroundColor);
        }

        canvas.getClipBounds(clipRect);
        final float cx = clipRect.exactCenterX();
        final float cy = clipRect.exactCenterY();
        // The segment points are relative to the center, so the canvas is translated there first.
        canvas.translate(cx, cy);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        canvas.drawLines(points, arcPaint);
        // The offset and count here are in floats, not lines.
        canvas.drawLines(points, getOffset(), getCount(), shadowPaint);
    }
}
