/*
 * Adapter behind a ListDialogBuilder's alert dialog. It keeps items in the order they were added
 * and draws each as one TextView, with the item's icon left of its label. getItemId returns the
 * item's own id rather than its position. New views get their styling once, and reused views only
 * take the new item's tag, text and icon.
 */
package pl.caltenex.ebooki;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public final class ListDialogAdapter extends BaseAdapter 
{
    private Context                context = null;
    private ArrayList<ListDialogItem>  items = new ArrayList<ListDialogItem>();
    final ListDialogBuilder owner;
    
    public ListDialogAdapter(ListDialogBuilder dialog, Context c)
    {
        super();
        this.owner = dialog;
        context = c; 
    }
    
    
    public final void addItem(ListDialogItem item)
    {        
        items.add(item);
    }
    
    @Override
    public final int getCount()
    {
        return items.size();        
    }
    
    @Override
    public final Object getItem(int index)
    {
        return items.get(index);
    }
    
    @Override
    public final long getItemId(int position)
    {
        ListDialogItem item = (ListDialogItem) getItem(position);
        return item.id;
    }

	/**
	 * Converts density-independent pixels to pixels for the resources' display; for example, 15 dp
	 * at density 2.0 gives 30.0 px.
	 */
	private static float dpToPx(Resources ress, int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, ress.getDisplayMetrics());
    }

    @Override
    public final View getView(int position, View currentView, ViewGroup group)
    {
        ListDialogItem item = (ListDialogItem) getItem(position); // get current item
        Resources ress = owner.activity.getResources();
 
        TextView view; // dialog view to return
        if (currentView == null) 
        {
            view = new TextView(context);
            
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            // Horizontal padding is 15 dp, cut to whole pixels; the vertical padding is zero.
            int padding = (int)(dpToPx(ress, 15));
            view.setPadding((int)(padding), 0, (int)(padding), 0);
            view.setGravity(Gravity.CENTER_VERTICAL);
            Resources.Theme theme = context.getTheme();
			TypedValue tv = new TypedValue();
            // Uses the theme's large inverse text appearance when the theme defines one; otherwise
            // the TextView keeps its default appearance.
            if(theme.resolveAttribute(android.R.attr.textAppearanceLargeInverse, tv, true)) {
                view.setTextAppearance(context, tv.resourceId);
            }
            // The minimum height of 65 is in raw pixels and is not converted from dp like the
            // paddings are.
            view.setMinHeight(65);
            view.setCompoundDrawablePadding((int)(dpToPx(ress, 14)));
        }
        else
        {
            view = (TextView)currentView; // existing view will be reused
        }
        view.setTag(item);
        view.setText(item.label); // add text
        // A null icon also clears any icon that a reused view kept from an earlier item.
        view.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null); // add icon
        
        return view;
    }
}
