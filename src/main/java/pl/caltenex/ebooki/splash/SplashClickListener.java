/*
 * Lets a tap skip the splash wait: it cancels the pending hide task, hides the image and shows the
 * terms.
 */
package pl.caltenex.ebooki.splash;

import android.view.View;
import android.widget.ImageView;

final class SplashClickListener implements View.OnClickListener{
	final TermsActivity activity;
	final Runnable hideTask;
	final ImageView view;
	SplashClickListener(TermsActivity activity, Runnable hideTask,ImageView view) {
		this.activity = activity;
		this.hideTask = hideTask;
		this.view = view;
	}	
	public final void onClick(View v) {
		// Removing the posted task first stops showTerms from running a second time when the delay
		// runs out.
		activity.handler.removeCallbacks(hideTask);
		view.setVisibility(View.GONE);
		activity.showTerms();			
	}
}
