/*
 * Applies a picked category to all four shelf adapters, redraws the category list, stores the
 * choice, hides the menu and reopens the current folder when one is shown. Position 0 always
 * clears the filter (null), whatever its label.
 */
package pl.caltenex.ebooki;

import android.view.View;
import android.widget.AdapterView;

/**
 * Listener for category selection. Hides the menu and changes the shelf contents
 * shown as per the selected category.
 * 
 */
final class CategorySelectListener implements AdapterView.OnItemClickListener {

    final ProductionBookShelfActivity activity;

    CategorySelectListener(ProductionBookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> list, View selected,
            int pos, long id) {

        String newCat = null;
        if (pos > 0) {
            newCat = activity.categoryAdapter.getCategoryAt(pos);
        }
        // Book and folder adapters in both layouts get the same filter, so switching layouts keeps
        // it.
        activity.bookGridAdapter.setCategoryFilter(newCat);
        activity.bookListAdapter.setCategoryFilter(newCat);

        activity.folderGridAdapter.setCategoryFilter(newCat);
        activity.folderListAdapter.setCategoryFilter(newCat);
        activity.categoryAdapter.notifyDataSetChanged();

        ProductionBookShelfActivity.setCategoryFilter(activity.getApplicationContext(), newCat);
        
        if(activity.swipeableMenu != null){
        	activity.swipeableMenu.hide();
        }
        
        // Folder id 0 is the top level; any other id is reopened through openFolder.
        if (activity.visibleFolderId != 0) {
            activity.openFolder(activity.visibleFolderId);
        }
    }
}
