/*
 * Closes any code entry, starts the tutorial activity with no transition animation, and hides the
 * swipeable menu when the activity has one.
 */
package pl.caltenex.ebooki;

import android.content.Intent;
import android.view.View;

/**
 * Listener for clicks on the "tutorial" link button. Initiates the tutorial
 * activity.
 * 
 */
final class TutorialOpenClickListener implements View.OnClickListener {

	final ProductionBookShelfActivity activity;

	TutorialOpenClickListener(ProductionBookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View activeButton) {
		activity.hideCodeEntry();
		activity.startActivity(new Intent(activity.getApplicationContext(),
				TutorialActivity.class));
		// Zero for both enter and exit resources turns the transition animation off.
		activity.overridePendingTransition(0, 0);
		if(activity.swipeableMenu != null){
			activity.swipeableMenu.hide();
		}
	}
}
