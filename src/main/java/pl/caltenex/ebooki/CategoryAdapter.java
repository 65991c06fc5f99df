/*
 * Serves category names to the side menu list and highlights the row that matches the stored
 * category filter. setCategories refills the list, and getView redraws each row's selection state
 * from the filter saved in the activity.
 */
package pl.caltenex.ebooki;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import pl.caltenex.ebooki.splash.R;

/**
 * Category list adapter. Specifies how to render a category row in a list.
 *
 */
final class CategoryAdapter extends BaseAdapter {

	final ProductionBookShelfActivity activity;
	/**
	 * Holds display strings: an optional "all" label followed by the category names.
	 */
	List categories = new ArrayList();
	
	CategoryAdapter(ProductionBookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final Object getItem(int position) {
		return getCategoryAt(position);
	}
	
	/**
	 * The "all" label is added only when there are more than one category, so a single category is
	 * listed alone. The remaining names follow the Set's iteration order.
	 */
	public final void setCategories(Set cats){
		categories.clear();
		if(cats.size() > 1){
			categories.add(activity.getString(R.string.all));
		}
		categories.addAll(cats);
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return categories.size();
	}
	
	public final String getCategoryAt(int position){
		return (String) categories.get(position);
	}

	@Override
	public final long getItemId(int id) {
		return id;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = activity.getLayoutInflater().inflate(R.layout.category_item, null);
		}
		String cat = getCategoryAt(position);
		// The filter is read from the activity's stored setting on every bind, not from this
		// adapter.
		String filter = ProductionBookShelfActivity.getCategoryFilter(activity.getApplicationContext());
		// Example: with filter null and rows [All, Art, Math], only the All row is highlighted;
		// with filter "art", only Art is. Every branch resets the selection, background and bar
		// because convertView may be recycled.
		if(filter != null && filter.equalsIgnoreCase(cat)){
			convertView.setSelected(true);
			convertView.setBackgroundColor(activity.getResources().getColor(R.color.vm_category_selected_background));
			convertView.findViewById(R.id.orange_bar).setVisibility(View.VISIBLE);
		}else if(filter == null && cat.equalsIgnoreCase(activity.getString(R.string.all))){
			convertView.setSelected(true);
			convertView.setBackgroundColor(activity.getResources().getColor(R.color.vm_category_selected_background));
			convertView.findViewById(R.id.orange_bar).setVisibility(View.VISIBLE);
		}else{
			convertView.setSelected(false);
			convertView.setBackgroundColor(activity.getResources().getColor(R.color.vm_category_background));
			convertView.findViewById(R.id.orange_bar).setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(cat);
		return convertView;
	}
}
