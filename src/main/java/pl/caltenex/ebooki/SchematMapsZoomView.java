/*
 * Draws a schemat image that can be panned and zoomed, with layer overlays that a touch switches
 * on and off. A color map read at image coordinates decides which layer a touch hits: the pixel
 * under the finger is compared with each layer's color, the matching layer is toggled, redrawImage
 * rebuilds the composite bitmap, and the listener is told when a layer with a sound is switched
 * on. scale, offsetX and offsetY are package-visible and both gesture listeners receive this view;
 * onDraw clamps them on every frame so the image covers the view and is never dragged past its
 * edges. setSchemat must run before a redraw, since redrawImage reads schemat.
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

import java.util.Vector;

public class SchematMapsZoomView extends View implements View.OnTouchListener, ZoomButtonsController.OnZoomListener
{
    SchematMap schemat;

    private Paint paint;
    private SelectionListener listener;
    int viewWidth;
    private int viewHeight;

    public SchematMapsZoomView(Context context)
    {
        super(context);
        init(context);
    }

    public SchematMapsZoomView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    public SchematMapsZoomView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public final void setListener(SelectionListener listener)
    {
        this.listener = listener;
    }

    /**
     * Lower limit for button zooming; onDraw may still raise scale well above it so the image
     * covers the view, and maxScale is enforced only in onZoom.
     */
    private double baseScale = 0.10000000149011612;
    double maxScale = 3d;
    private double minScale = 0.10000000149011612;

    /**
     * Factor from image pixels to view pixels; offsetX and offsetY are the view position of the
     * image's top-left corner, zero or negative once the image is larger than the view.
     */
    float scale = (float) baseScale;
    float offsetX = 0;
    float offsetY = 0;
    private ScaleGestureDetector mScaleDetector = null;
    private GestureDetector gestureDetector = null;
    private ZoomAnimation tapHandler = null;
    Bitmap image = null;

    private float pinchStartSpan = 0.0f;
    private boolean mTouchActive = false;

    private PageListener colorTouchListener = null;
    private Context context = null;

    private void init(final Context context)
    {
        this.context = context;
        setBackgroundColor(SplashActivity.getBackgroundColor());
        // Scale support
        mScaleDetector = new ScaleGestureDetector(context, new ZoomGestureListener2(this));
        // Quick scale is off, so only two-finger pinches reach ZoomGestureListener2.
        mScaleDetector.setQuickScaleEnabled(false);

        gestureDetector = new GestureDetector(context, new MapGestureListener(this));

        // The view is its own touch listener, and dispatchTouchEvent also calls onTouch directly.
        setOnTouchListener(this);

        paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        zoomControls = new ZoomButtonsController(this);
        zoomControls.setOnZoomListener(this);
        // While a zoom button is held, zoom events repeat every 50 ms.
        zoomControls.setZoomSpeed(50l);
        updateZoomButtons();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {

        // The view size is read on every draw, so layout and rotation changes are picked up here.
        viewWidth = getWidth();
        viewHeight = getHeight();

        // Placeholders of 1 keep the aspect ratio defined while no image is loaded.
        double aspectRatio = 1;
        int imageWidth = 1;
        int imageHeight = 1;

        if (image != null)
        {
            imageWidth = image.getWidth();
            imageHeight = image.getHeight();
            aspectRatio = (double) imageWidth / (double) imageHeight;
        }
        double viewAspectRatio;
        // scale is only ever raised here, to the smallest value that makes the image fill the view
        // in one direction: for a 1280 by 800 view and a 2000 by 1000 image the image is
        // relatively wider (2.0 against 1.6), so scale becomes at least 0.64, and the resulting
        // 640-pixel height is centred with offsetY 80.
        if (viewWidth > viewHeight)
        {
            viewAspectRatio = (double) viewWidth / (double) viewHeight;
            if (viewAspectRatio >= aspectRatio)
            {
                //the view is wider than image
                if (imageHeight * scale < viewHeight)
                {
                    scale = (float) viewHeight / (float) imageHeight;
                    updateZoomButtons();
                }
            }
            else
            {
                //image is wider than the view
                if (imageWidth * scale < viewWidth)
                {
                    scale = (float) viewWidth / (float) imageWidth;
                    updateZoomButtons();
                }
            }
        }
        else
        {
            // In a portrait or square view only the width has to be filled.
            if (imageWidth * scale < viewWidth)
            {
                scale = (float) viewWidth / (float) imageWidth;
                updateZoomButtons();
            }
        }
        // horizontally: center a narrower image, otherwise keep the offset within the image
        if (imageWidth * scale < viewWidth)
        {
            // A drawn width of 500 in a 600-pixel view gives offsetX 50.
            offsetX = -(imageWidth * scale - viewWidth) / 2;
        }
        else if (offsetX > 0)
        {
            offsetX = 0;
        }
        else if (offsetX < -(imageWidth * scale - viewWidth))
        {
            // The right edge may not come inside the view: with a drawn width of 1000 in 800
            // pixels, offsetX stays between -200 and 0.
            offsetX = -(imageWidth * scale - viewWidth);
        }
        // vertically: center a shorter image, otherwise keep the offset within the image

        if (imageHeight * scale < viewHeight)
        {
            offsetY = -(imageHeight * scale - viewHeight) / 2;
        }
        else if (offsetY > 0)
        {
            offsetY = 0;
        }
        else if (offsetY < -(imageHeight * scale - viewHeight))
        {
            offsetY = -(imageHeight * scale - viewHeight);
        }
        RectF dst = new RectF();

        if (image != null)
        {
            float bitmapWidth = image.getWidth() * scale;
            float bitmapHeight = image.getHeight() * scale;
            dst.left = offsetX;
            dst.right = bitmapWidth + dst.left;
            dst.top = offsetY;
            dst.bottom = dst.top + bitmapHeight;
            // A null source rectangle draws the whole bitmap scaled into dst.
            canvas.drawBitmap(image, null, dst, paint);
        }


    }

    @Override
    public boolean onTouch(View view, final MotionEvent event)
    {
        // The gesture detector sees the event only when mScaleDetector.isInProgress() returns
        // false, and its result then replaces the scale detector's.
        boolean value = mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress())
        {
            value = gestureDetector.onTouchEvent(event);
        }
        final int action = event.getAction();

        // Layer hit-testing happens only on the first touch of a gesture, not while panning or
        // pinching.
        if (action == MotionEvent.ACTION_DOWN)
        {
            if (image != null && colorMap != null)
            {
                System.out.println("OnTouchEvent : ACTION_DOWN:imageX:" + offsetX + " : imageYPos:" + offsetY + " :width:" + image.getWidth() * scale + " height:" + image.getHeight() * scale
                        + " touchX:" + event.getX() + " touchY:" + event.getY());
                float touchX = event.getX();
                float touchY = event.getY();
                float width = (float) image.getWidth() * scale;
                float height = (float) image.getHeight() * scale;
                // The left edge is inclusive and the top edge exclusive, so a touch exactly at
                // offsetY does not count as inside.
                if (touchX >= offsetX && touchY > offsetY && touchX < offsetX + width && touchY < offsetY + height)
                {
                    System.out.println("OnTouchEvent : ACTION_DOWN:inBounds");
                    //inside image
                    int bX = (int) ((touchX - offsetX) / scale);
                    int bY = (int) ((touchY - offsetY) / scale);
                    System.out.println("OnTouchEvent : ACTION_DOWN:bX:" + bX + " bY:" + bY);
                    int color = colorMap.getPixel(bX, bY);
                    System.out.println("OnTouchEvent : ACTION_DOWN:color:" + Integer.toHexString(color));

                    // Only the red, green and blue bytes are compared; alpha is ignored.
                    int red = (color >> 16) & 0xFF;
                    int green = (color >> 8) & 0xFF;
                    int blue = (color >> 0) & 0xFF;
                    // Each channel may differ by up to 2: pixel 0x10A0C2 matches layer color
                    // 0x11A0C0 with differences 1, 0 and 2. The first matching layer in vector
                    // order wins.
                    int maxDifference = 2;
                    for (SchematLayer layer : (Vector<SchematLayer>) schemat.layers)
                    {
                        int layerColor = layer.color;
                        int redDiff = Math.abs(((layerColor >> 16) & 0xFF) - red);
                        int greenDiff = Math.abs(((layerColor >> 8) & 0xFF) - green);
                        int blueDiff = Math.abs(((layerColor >> 0) & 0xFF) - blue);
                        int maxColorDiff = Math.max(redDiff, greenDiff);
                        maxColorDiff = Math.max(maxColorDiff, blueDiff);
                        if (maxColorDiff <= maxDifference)
                        {
                            System.out.println("OnTouchEvent : ACTION_DOWN:found potential color match for layer:" + layer);
                            //found a matching color
                            //toggle status
                            layer.enabled = !layer.enabled;
                            // The sound plays only when a layer is switched on, not when it is
                            // switched off.
                            if (layer.enabled && layer.soundPath != null && listener != null)
                            {
                                listener.onSelected(layer.soundPath);
                            }
                            redrawImage();
                            break;
                        }
                    }
                }
            }
            else
            {
                System.out.println("OnTouchEvent : ACTION_DOWN:bitmap:" + image + " : colorBitmap:" + colorMap);
            }
        }
        return value;


    }

    /**
     * Each schemat brings its own color map. All layers start disabled.
     */
    public final void setSchemat(SchematMap schemat)
    {
        this.schemat = schemat;
        // colorMap is null if its asset fails to load; touches then only print a message.
        colorMap = loadLayerBitmap(schemat.colorMapPath);
        for (SchematLayer layer : (Vector<SchematLayer>) schemat.layers)
        {
            layer.enabled = false;
        }
        redrawImage();
    }

    /**
     * Rebuilds the displayed bitmap from scratch: the base image is decoded again, copied into a
     * mutable ARGB_8888 bitmap because Canvas can only draw into a mutable one, and every enabled
     * layer is painted over it at 0,0 in vector order, so later layers cover earlier ones.
     */
    private void redrawImage()
    {
        // Frees the previous composite's pixels before the next one is decoded.
        if (image != null && !image.isRecycled())
        {
            image.recycle();
            image = null;
        }
        image = loadLayerBitmap(schemat.imagePath);
        // Requires the base image asset to decode, since loadLayerBitmap returns null otherwise.
        Bitmap mutableBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        canvas.drawBitmap(image, 0f, 0f, new Paint());
        image.recycle();
        image = null;
        image = mutableBitmap;
        System.out.println("Bitmap: " + image + "   " + schemat.imagePath);
        System.out.println("ColorBitmap: " + colorMap + "    " + schemat.colorMapPath);

        for (SchematLayer layer : (Vector<SchematLayer>) schemat.layers)
        {
            if (layer.enabled)
            {
                System.out.println("Layer: " + layer.imagePath + "  visible ");
                // Layer bitmaps are decoded again on each redraw and not kept.
                canvas.drawBitmap(loadLayerBitmap(layer.imagePath), 0, 0, new Paint());
            }
            else
            {
                System.out.println("Layer: " + layer.imagePath + "  invisible ");
            }
        }
        // postInvalidate only schedules onDraw, which then applies the scale and offset clamping
        // to the new bitmap.
        postInvalidate();

    }

    Bitmap colorMap = null;

    /**
     * Asset names are the path with every slash turned into an underscore, so "maps/a/layer.png"
     * becomes "maps_a_layer.png". A read failure or undecodable data yields null.
     */
    private Bitmap loadLayerBitmap(String path)
    {
        String fileName = path.replaceAll("/", "_");
        Bitmap bitmap = null;
        try
        {
            byte[] data = EbookPackage.getInstance().readAsset(fileName);
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

        }
        catch (Exception e)
        {
            e.printStackTrace();

        }
        return bitmap;

    }

    ZoomButtonsController zoomControls = null;

    @Override
    public void onVisibilityChanged(boolean visible)
    {
    }

    /**
     * Zooms by 5 % per step around the view centre: the offset is taken relative to the centre,
     * scaled and moved back. With width 800, offsetX -200 and zoom in, offX is -600, becomes -630,
     * and offsetX ends at -230.
     */
    @Override
    public void onZoom(boolean zoomup)
    {

        float offX = offsetX - getWidth() / 2;
        float offY = offsetY - getHeight() / 2;
        float dScale = 0.95f;
        if (zoomup)
        {
            dScale = 1.05f;
        }
        float previousScale = scale;
        scale *= dScale;
        if (scale > maxScale)
        {
            scale = (float) maxScale;
            // When a limit is hit the factor is recomputed as the step actually taken, so the
            // centre point stays fixed.
            dScale = (float) (maxScale / previousScale);
        }
        if (scale < minScale)
        {
            scale = (float) minScale;
            dScale = (float) (minScale / previousScale);
        }
        offX *= dScale;
        offY *= dScale;
        offsetX = offX + getWidth() / 2;
        offsetY = offY + getHeight() / 2;
        updateZoomButtons();
        invalidate();
    }

    /**
     * Each button is enabled only while its direction still has room; called again whenever scale
     * changes.
     */
    final void updateZoomButtons()
    {
        if (zoomControls != null)
        {
            zoomControls.setZoomInEnabled(scale < (float) maxScale);
            zoomControls.setZoomOutEnabled(scale > (float) minScale);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Hides the zoom buttons when the view leaves its window.
        if (zoomControls != null)
            zoomControls.setVisible(false);

        super.onDetachedFromWindow();
    }

    /**
     * The zoom buttons see the event first while visible and keep it only if this view is enabled;
     * next onTouch handles it, and only an event onTouch leaves unconsumed reaches the normal
     * dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        if (zoomControls != null && zoomControls.isVisible())
        {
            if (zoomControls.onTouch(this, event))
            {
                if (isEnabled())
                    return true;
            }
        }

        if (onTouch(this, event))
            return true;

        return super.dispatchTouchEvent(event);
    }
}
