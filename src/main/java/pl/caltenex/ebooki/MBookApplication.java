/*
 * At process start, creates static Google Analytics trackers from settings: a main tracker for
 * "gatrackingid" and a debug tracker for "debuggatrackingid", each only when its setting is
 * non-empty and both sharing one GoogleAnalytics instance. A tracker whose setting is absent stays
 * null, so callers must check for null.
 */
package pl.caltenex.ebooki;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class MBookApplication extends Application {
	public static Tracker tracker;
	public static Tracker debugTracker;
	public static GoogleAnalytics analytics;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// initialize tracker
		String gaTrackingId = SplashActivity.getSetting("gatrackingid");
		if (gaTrackingId != null && gaTrackingId.length() > 0) {
			BookUtils.log("GA init for tracking ID: " + gaTrackingId);
			analytics = GoogleAnalytics.getInstance(this);
			// Queued hits are dispatched every 1800 seconds.
			analytics.setLocalDispatchPeriod(1800);
			tracker = analytics.newTracker(gaTrackingId);
			tracker.enableExceptionReporting(true);
			tracker.enableAdvertisingIdCollection(true);
		} else {
			BookUtils.log("GA tracking ID not provided.");
		}
		

		String debugSetting = SplashActivity.getSetting("debuggatrackingid");
		if (debugSetting != null && debugSetting.length() > 0) {
			// The shared instance may still be null if no main ID was set, so it is created here
			// with the same dispatch period.
			if (analytics == null) {
				analytics = GoogleAnalytics.getInstance(this);
				analytics.setLocalDispatchPeriod(1800);
			}
			debugTracker = analytics.newTracker(debugSetting);
			debugTracker.enableExceptionReporting(true);
			debugTracker.enableAdvertisingIdCollection(true);
		}
	}
}
