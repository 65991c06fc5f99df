/*
 * Click listener that hides code entry, switches the shelf to the list layout, and hides the
 * swipeable menu if one exists.
 */
package pl.caltenex.ebooki;

import android.view.View;

final class RefreshListClickListener implements View.OnClickListener {
    private final ProductionBookShelfActivity activity;

    RefreshListClickListener(ProductionBookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.hideCodeEntry();
        activity.showListLayout();
        if (activity.swipeableMenu != null) activity.swipeableMenu.hide();
    }
}
