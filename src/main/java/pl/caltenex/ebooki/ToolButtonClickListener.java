package pl.caltenex.ebooki;

import android.view.View;

/**
 * Click listener that hides the code entry and the swipeable menu.
 * 
 */
final class ToolButtonClickListener implements View.OnClickListener {

	final ProductionBookShelfActivity activity;

	ToolButtonClickListener(ProductionBookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View activeButton) {
        activity.hideCodeEntry();
        ProductionBookShelfActivity.showEmptyCodeDialog(activity);

        // swipeableMenu can be null, so it is hidden only when set; the first two steps always
        // run.
        if(activity.swipeableMenu != null){
        	activity.swipeableMenu.hide();
        }
	}
}
