/*
 * Closes any open code entry, then looks up the swipeableMenu view in the activity layout and
 * toggles it between shown and hidden.
 */
package pl.caltenex.ebooki;

import android.view.View;

import pl.caltenex.ebooki.customviews.MenuListView;
import pl.caltenex.ebooki.splash.R;

/**
 * Shows or hides the swipeable menu.
 * 
 */
final class SwipeMenuClickListener implements View.OnClickListener {

	final ProductionBookShelfActivity activity;

	SwipeMenuClickListener(ProductionBookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View activeButton) {
		activity.hideCodeEntry();

        // Looked up on each click instead of using the activity's swipeableMenu field.
        MenuListView menu = (MenuListView) activity.findViewById(
                R.id.swipeableMenu);
        menu.toggle();
	}
}
