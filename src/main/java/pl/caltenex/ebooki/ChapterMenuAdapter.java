/*
 * Feeds one list that mixes fixed menu entries with the visible nodes of the activity's notesRoot
 * tree. When that root is expanded, its visible nodes are spliced in after the first menuItemCount
 * entries of items, and getCount, getItem and getView all rely on that same index mapping. getView
 * picks one of three row layouts by item kind and reuses a recycled row only when its tag shows
 * the same layout.
 */
package pl.caltenex.ebooki;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import pl.caltenex.ebooki.splash.R;

final class ChapterMenuAdapter extends BaseAdapter {
    final MBookActivity activity;
    final List items;
    final int menuItemCount;
    final Resources resources;

    ChapterMenuAdapter( MBookActivity activity, List items, int menuItemCount, Resources resources) {
        super();
        this.activity = activity;
        this.items = items;
        this.menuItemCount = menuItemCount;
        this.resources = resources;
    }

    public final int getCount() {
        // Example: 5 items and an expanded root with 4 visible nodes give 9 rows; a collapsed or
        // missing root gives 5.
        int result = this.activity.notesRoot != null && this.activity.notesRoot.expanded ?
            this.items.size() + this.activity.notesRoot.countVisible() :
            this.items.size();
        return result;
    }

    public final Object getItem(int i) {
        Object result;
        // With menuItemCount 3, 5 items and 4 visible nodes, rows 0 to 2 are items 0 to 2, rows 3
        // to 6 are tree nodes 0 to 3, and rows 7 and 8 map back to items 3 and 4 by subtracting
        // the 4 node rows.
        if (this.activity.notesRoot != null && this.activity.notesRoot.expanded && i >= menuItemCount) {
            if (i < menuItemCount + this.activity.notesRoot.countVisible()) {
                result = this.activity.notesRoot.getNodeAt(i - menuItemCount);
            } else {
                result = this.items.get(i - this.activity.notesRoot.countVisible());
            }
        } else {
            result = this.items.get(i);
        }
        return result;
    }

    public final long getItemId(int i) {
        return 0;
    }

    public final View getView(int i, View oldView, ViewGroup parent) {
        int type;
        Object item = getItem(i);
        View view = oldView;
        TextView text;
        if (item instanceof MenuItem2) {
            // Tags 0, 1 and 2 mark the menu, chapter and note layouts; a recycled row with a
            // different tag is dropped and a fresh one inflated so findViewById below finds the
            // fields of the matching layout.
            if (oldView == null || ((Integer) oldView.getTag()).intValue() != 0) {
                view = this.activity.getLayoutInflater().inflate(R.layout.menu_list_item, null);
                view.setTag(Integer.valueOf(0));
            }
            MenuItem2 menuItem = (MenuItem2) item;
            text = (TextView) view.findViewById(R.id.name);
            // Sizes are given in dp and converted on each bind, so rows keep the same physical
            // height across screen densities.
            text.setMinHeight((int) ChapterMenuAdapter.dipToPixels(this.resources, 50));
            text.setCompoundDrawablePadding((int) ChapterMenuAdapter.dipToPixels(this.resources, 14));
            text.setText(menuItem.title);
            text.setCompoundDrawablesWithIntrinsicBounds(menuItem.iconResId, 0, 0, 0);
        } else {
            ChapterNode node = (ChapterNode) item;
            if (node.note == null) {
                if (oldView == null || ((Integer) oldView.getTag()).intValue() != 1) {
                    view = this.activity.getLayoutInflater().inflate(R.layout.chapter_list_item, null);
                    view.setTag(Integer.valueOf(1));
                }
            } else if (oldView == null || ((Integer) oldView.getTag()).intValue() != 2) {
                view = this.activity.getLayoutInflater().inflate(R.layout.note_list_item, null);
                view.setTag(Integer.valueOf(2));
            }
            text = (TextView) view.findViewById(R.id.name);
            text.setMinHeight((int) ChapterMenuAdapter.dipToPixels(this.resources, 50));
            text.setText(node.title);
            // Chapter rows get a triangle pointing down when expanded and right when collapsed;
            // note rows get no icon and no padding.
            if (node.note == null) {
                type = node.expanded ? R.drawable.triangle_down : R.drawable.triangle_right;
                text.setCompoundDrawablesWithIntrinsicBounds(type, 0, 0, 0);
                text.setCompoundDrawablePadding((int) ChapterMenuAdapter.dipToPixels(this.resources, 14));
            } else {
                text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                text.setCompoundDrawablePadding(0);
            }
        }
        return view;
    }

    /**
     * Converts dp with the display density, e.g. 50 dp at density 2.0 gives 100 pixels; callers
     * truncate to int.
     */
    private static float dipToPixels(Resources resources, int dipValue) {
        float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, resources.getDisplayMetrics());
        return pixels;
    }
}
