/*
 * Runnable posted with a delay by TermsActivity that hides the splash image and then shows the
 * terms screen.
 */
package pl.caltenex.ebooki.splash;

import android.view.View;
import android.widget.ImageView;

final class HideSplashTask implements Runnable {
	final TermsActivity activity;
	final ImageView view;
	HideSplashTask(TermsActivity activity, ImageView view) {
		this.activity = activity;
		this.view = view;
	}

	public final void run() {
		view.setVisibility(View.GONE);
		activity.showTerms();
	}
}
