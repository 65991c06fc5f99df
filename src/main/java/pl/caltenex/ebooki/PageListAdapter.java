/*
 * Builds the rows of the chapter list, each showing a chapter title whose text size, margins and
 * alignment are derived from the screen's long side and the splash activity's label settings. Row
 * size comes from the thumbnail column count and list height ratio, so the list rows match the
 * grid's proportions.
 */
package pl.caltenex.ebooki;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import pl.caltenex.ebooki.splash.R;
import pl.caltenex.ebooki.task.view.AppUtils;

/**
 * Adapter class for the listing.
 */
final class PageListAdapter extends ArrayAdapter {

	/** Mother activity. */
	final PageSelectionActivity activity;
	/** Inflater. */
	final LayoutInflater inflater;
	/** Scale factor for the item height. */
	final double density;
	
	/**
	 * Constructor.
	 * 
	 * @param activity Mother activity
	 * @param context Context
	 * @param objects List of objects
	 * @param inflater Inflater
	 * @param density Scale factor for the item height
	 */
	PageListAdapter(PageSelectionActivity activity, Context context, List objects, LayoutInflater inflater, double density) {
		super(context, R.layout.list_item, objects);
		
		this.activity = activity;
		this.inflater = inflater;
		this.density = density;
	}
	
	/** {@inheritDoc} */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View textview;
		
		// Reuses a recycled row when the list offers one and inflates a new one only when it does
		// not.
		if (convertView == null) {
			textview = inflater.inflate(R.layout.list_item, null);
		} else {
			textview = convertView;
		}
		
		TextView textView = (TextView)textview.findViewById(R.id.textView);
		textView.setText(((Chapter)getItem(position)).title);

		float deviceDensity = activity.getResources().getDisplayMetrics().density;
		
		// Example: with long side 1000, list height ratio 0.5, 3 columns and device density 2,
		// width is 0.5 × 1000 × 0.9 / 3 − 0.5 = 149.5.
		double width = (PageSelectionActivity.listHeightRatio * activity.getLongSide() * 0.900) / PageSelectionActivity.thumbnailColumns - (1f / deviceDensity);
		// The density field scales the row height; with 1.0 the height equals the width, 149.5 in
		// the example.
		double height = (width * density);
		
		// Half the width, 74.75 px in the example, given in raw pixels so no further density
		// scaling is applied.
		float authorSize = (float)width * 0.500f;			
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, authorSize);
		int chaperLabelTextColor = SplashActivity.getChaptersLabelColor();
		// A color of 0 keeps the color from the layout.
		if (chaperLabelTextColor != 0) {
			textView.setTextColor(chaperLabelTextColor);
		}
		
		int chaptersLabelAlignment = SplashActivity.getChaptersLabelAlignment();
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)textView.getLayoutParams();
		// −1 aligns left, 1 aligns right, and any other value keeps the layout's own positioning;
		// CENTER_IN_PARENT is cleared first so it does not override the edge rule.
		if (chaptersLabelAlignment == -1) {
			textView.setGravity(Gravity.LEFT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
		} else if (chaptersLabelAlignment == 1) {
			textView.setGravity(Gravity.RIGHT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
		}
		
		float textDividerX = 0.250f; 
		// Margin is (half the height plus a quarter of the width) times the density: (74.75 +
		// 37.375) × 2 = 224 after truncation in the example.
		int margin = (int)((height * 0.500f + textDividerX * width) * getContext().getResources().getDisplayMetrics().density);
		params.setMargins(0, margin, 0, margin);
		textView.setLayoutParams(params);
		
		AppUtils.logDebug("PageSelectionActivity: text size: " + textView.getTextSize());
		
		return textview;
	}

}
