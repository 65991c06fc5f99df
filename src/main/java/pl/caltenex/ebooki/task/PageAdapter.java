/*
 * Gallery adapter that shows one page thumbnail for each name in pageNames, building a new view
 * for every item. Each item holds the page image from assets, a frame drawn over it and an
 * optional page number in the bottom right corner. Item size comes from itemSize with a fixed
 * width to height ratio, and the numbering starts at startPage.
 */
package pl.caltenex.ebooki.task;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.caltenex.ebooki.splash.R;
import pl.caltenex.ebooki.splash.StyleableIds;
import pl.caltenex.ebooki.task.view.AppUtils;

public final class PageAdapter extends BaseAdapter {


	   private Context context;
	
	   /**
	    * Asset names of the page images; the array length is the item count, and getItem returns a
	    * name.
	    */
	   private String[] pageNames;
	   private int startPage;

	   /**
	    * Item edge in pixels before getView subtracts 10.
	    */
	   private int itemSize;

	   private boolean showIndex;
	   
	    int galleryStyleId;
	
	    public PageAdapter(Context c, String[] pageNames, int itemSize, boolean showIndex, int startIndex) {
		   context = c;
		   this.showIndex = showIndex;
		   this.itemSize = itemSize;
		   this.startPage = startIndex;
		   this.pageNames = pageNames;
	       // Reads the first attribute of attrs3 from the theme, giving 0 if it is missing.
	       // recycle returns the TypedArray, which must not be used afterwards.
	       TypedArray a = context.obtainStyledAttributes(StyleableIds.attrs3);
	       galleryStyleId = a.getResourceId(0, 0);	                     
	       a.recycle(); 

	       AppUtils.setBasePath("");
	   }

	   
	  public final int getCount() {
	      return pageNames.length;
	  }
	
	   
	  public final Object getItem(int position) {
	      return pageNames[position];
	  }
	
	   
	  public final long getItemId(int position) {
	      return position;
	  }
	
	   
	  /**
	   * convertView is never reused; each call builds a fresh item tree.
	   */
	  public final View getView(int position, View convertView, ViewGroup parent) {
	
	      float density = context.getResources().getDisplayMetrics().density;

	      RelativeLayout l = new RelativeLayout(context);
	      
	      // Height is itemSize minus 10, and width is 0.777 of that, rounded. For example,
	      // itemSize 210 gives an item 200 px high and 155 px wide.
	      l.setLayoutParams(new Gallery.LayoutParams((int)((itemSize - 10)*0.777 +0.5), (int)(itemSize - 10 +0.5)));	      
	      
	      AppUtils.logDebug("PageSelectionActivity: Item width :"+ (int)(itemSize - 10 +0.5)*0.777+"  item height:"+(int)(itemSize - 10 +0.5));
	      
	      RelativeLayout imageLayout = new RelativeLayout(context);
	      RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

	      float shadowMargin =3;
	      // Margins are in dp converted with the density: left 4, top 6, right 9 and bottom 9. At
	      // density 2 these are 8, 12, 18 and 18 px.
	      imageLayoutParams.leftMargin = (int) (4*density +.5f);
	      imageLayoutParams.rightMargin = (int) ((shadowMargin *3 )*density+.5f);
	      imageLayoutParams.topMargin = (int) ((shadowMargin*2)*density+.5f);
	      imageLayoutParams.bottomMargin = (int) ((shadowMargin*3)*density+.5f);

	      try {				    	  
			  Drawable drawable;
			  
			  // A failed image load is only logged; the item then shows the frame without a page
			  // image.
			  drawable = AppUtils.getBitmapDrawableFromAssetMode(getItem(position).toString(),context,false);
    
			  imageLayout.setBackgroundDrawable(drawable);				
		  } catch (Exception e) {
	    	  e.printStackTrace();
	      }
	      
	      l.addView(imageLayout,imageLayoutParams);

	      
	      RelativeLayout frameLayout = new RelativeLayout(context);
	      
	      frameLayout.setBackgroundResource(R.drawable.frame);

	      RelativeLayout.LayoutParams frameLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

	      // Added after the image layout, so the frame is drawn on top of it.
	      l.addView(frameLayout, frameLayoutParams);
	      
	      
	      
	      if (showIndex) {
	      	TextView t = new TextView(context);
	          t.setGravity(Gravity.CENTER);
	      	// Shows startPage plus the position, so with startPage 1 the first item reads 1.
	      	t.setText(""+(startPage+position));
	      	t.setTextColor(Color.WHITE);
	      	t.setBackgroundResource(R.drawable.index_bg);
	      	           	
	      	RelativeLayout.LayoutParams tvLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	         tvLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	         tvLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	      	l.addView(t,tvLp);	
	      }
	      return l;
	  }
	   
	  
}
