/*
 * List adapter that shows asset images, one per row, each loaded from the path stored at its
 * position. Each row is a RelativeLayout holding one ImageView. When a row is reused, its old
 * bitmap is detached and recycled before the new image loads, so only the shown images keep bitmap
 * memory. A new row is as wide as the screen in the current orientation, with its height set from
 * the image's aspect ratio.
 */
package pl.caltenex.ebooki;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import pl.caltenex.ebooki.task.view.AppUtils;

public final class ImagePagerAdapter extends BaseAdapter
{
    private Context context;
    private ArrayList imagePaths;

    public ImagePagerAdapter(Context c, ArrayList imPaths)
    {
        context = c;
        imagePaths = imPaths;
        
        // Sets AppUtils' shared base path to empty before any image is loaded through it.
        AppUtils.setBasePath("");

    }

    @Override
    public final int getCount()
    {
        return imagePaths.size();
    }

    @Override
    public final Object getItem(int position)
    {
        return imagePaths.get(position);
    }

    @Override
    public final long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        ImageView imageView;
        BitmapDrawable img = null;
        int screenWith = 0;
    	
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();        
        
        // Screen width for the current orientation: the shorter display side in portrait, the
        // longer one otherwise. For example, a 1080x1920 display gives 1080 in portrait and 1920
        // in landscape.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenWith = Math.min(display.getWidth(), display.getHeight());
        } else {
            screenWith = Math.max(display.getWidth(), display.getHeight());
        }
        
        if (convertView != null) {
        	RelativeLayout relLay = (RelativeLayout) convertView;
            // In a reused row, the ImageView is the first child of the RelativeLayout.
            imageView = (ImageView) relLay.getChildAt(0);
        	// unload old image from container
        	Drawable d = imageView.getDrawable();
        	// The drawable is detached before its bitmap is recycled, so the view does not keep
        	// drawing a recycled bitmap. The catch below covers a null drawable or one that is not
        	// a BitmapDrawable.
        	imageView.setImageDrawable(null);
        	try {
        		Bitmap bmp = ((BitmapDrawable)d).getBitmap();
        		if (bmp != null)
        			bmp.recycle();
        	}
        	catch (Exception e) {}
        } else {
            imageView = new ImageView(context);
        }
        
    	// A failed load is logged and leaves img null, and a new row then gets a wrap-content
    	// height.
    	try{ 
    		img = AppUtils.getBitmapDrawableFromAssetMode(getItem(position).toString(), context, false);
		    imageView.setImageDrawable(img);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);	        	
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		RelativeLayout l;
    	// A reused row keeps the layout params it was created with, so its size is not recomputed
    	// for the new image.
    	if (convertView != null)
    		l = (RelativeLayout) convertView;
    	else {
    		l = new RelativeLayout(context);
    		// The height keeps the bitmap's aspect ratio at screen width. For example, an 800x600
    		// bitmap at width 1080 gives 600/800*1080 = 810 pixels.
    		l.addView(imageView, new RelativeLayout.LayoutParams(screenWith, img == null ? RelativeLayout.LayoutParams.WRAP_CONTENT : (int)(img.getBitmap().getHeight() / ((float) img.getBitmap().getWidth())*screenWith)));
    	}
        
        return l;
    }
}
