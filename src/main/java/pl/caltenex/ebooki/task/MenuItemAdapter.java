/*
 * Renders each MenuItem2 of the task menu as a text row with its icon on the left, reusing
 * recycled row views.
 */
package pl.caltenex.ebooki.task;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import pl.caltenex.ebooki.MenuItem2;
import pl.caltenex.ebooki.splash.R;

final class MenuItemAdapter extends ArrayAdapter {
	final NativeInteractionActivity activity;
	final Resources resources;
	MenuItemAdapter(NativeInteractionActivity activity, Context context,
		List menuItems, Resources resources) {
	// Resource id 0 is passed because getView inflates its own row layout instead of using
	// ArrayAdapter's.
	super(context, 0, menuItems);
	this.activity = activity;
	this.resources = resources;
}

public final View getView(int position, View v, ViewGroup parent) {
	// Inflates a row only when no recycled view is given; a reused row is refilled below.
	if (v == null) {
		LayoutInflater li = activity.getLayoutInflater();
		v = li.inflate(R.layout.menu_list_item, null);
	}
	MenuItem2 item = (MenuItem2) getItem(position);
	TextView tv = (TextView) v.findViewById(R.id.name);
	tv.setText(item.title);
	// setMinHeight takes pixels, so the 60 is not scaled. The 14 dp padding is converted, for
	// example to 28 px at density 2.
	tv.setMinHeight(60);
	tv.setCompoundDrawablePadding((int)TypedValue
			.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, resources
					.getDisplayMetrics()));
	// Only the left slot gets an icon; zero leaves the other three sides empty.
	tv.setCompoundDrawablesWithIntrinsicBounds(item.iconResId, 0, 0, 0);
	return v;
}
}
