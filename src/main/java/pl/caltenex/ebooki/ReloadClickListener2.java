/*
 * Click listener that hides code entry, switches the shelf to the grid layout, and hides the
 * swipeable menu when it is not null.
 */
package pl.caltenex.ebooki;

import android.view.View;

final class ReloadClickListener2 implements View.OnClickListener {
    private final ProductionBookShelfActivity activity;

    ReloadClickListener2(ProductionBookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.hideCodeEntry();
        activity.showGridLayout();
        if (activity.swipeableMenu != null) activity.swipeableMenu.hide();
    }
}
