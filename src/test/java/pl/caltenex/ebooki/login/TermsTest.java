/*
 * Starts the launcher activity as the launcher intent does, then checks the splash, the terms page
 * and what accepting or declining leaves behind. Acceptance is remembered, so a later launch in
 * the first test skips the page, while the decline test expects the accepted flag to stay false.
 */
package pl.caltenex.ebooki.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pl.caltenex.ebooki.MBookApplication;
import pl.caltenex.ebooki.splash.R;
import pl.caltenex.ebooki.splash.TermsActivity;
import standin.StandIn;
import standin.Wait;

/** A1 start (splash, terms page) and A2 accept (remembered) or decline. */
@RunWith(RobolectricTestRunner.class)
public class TermsTest {
	static {
		StandIn.ensureStarted();
	}

	@Test
	public void splashThenTermsAcceptedOnceOpensTheLogin() {
		assertTrue(Run.app() instanceof MBookApplication);
		TermsActivity terms = Run.launch();
		assertEquals(View.VISIBLE, terms.findViewById(R.id.splashImageView).getVisibility());
		// Idling for 5 s of clock time ends the splash and shows the terms page from the app's
		// assets.
		Wait.idleFor(5000);
		assertEquals(View.GONE, terms.findViewById(R.id.splashImageView).getVisibility());
		assertEquals("file:///android_asset/termsofuse/terms.html", ((WebView) terms.findViewById(R.id.webView)).getUrl());
		terms.findViewById(R.id.acceptButton).performClick();
		Run.next(terms, NewLoginActivity.class);

		// Back during the splash leaves the app: nothing opens afterwards.
		ActivityController<TermsActivity> again = Robolectric.buildActivity(TermsActivity.class,
				terms.getIntent()).setup();
		// Pressing back during the splash, then destroying the screen and letting the splash time
		// run out, must start nothing.
		again.get().onBackPressed();
		again.pause().stop().destroy();
		Wait.idleFor(5000);
		assertNull(shadowOf(again.get()).getNextStartedActivity());

		// The next start skips the page: a tap on the splash opens the login.
		TermsActivity third = Run.launch();
		// The acceptance above is remembered, so a tap on the splash goes straight to the login.
		third.findViewById(R.id.splashImageView).performClick();
		Run.next(third, NewLoginActivity.class);
	}

	@Test
	public void declineClosesAndTheTermsShowAgain() {
		TermsActivity terms = Run.launch();
		terms.findViewById(R.id.splashImageView).performClick();
		terms.findViewById(R.id.declineButton).performClick();
		assertTrue(terms.isFinishing());
		assertNull(shadowOf(terms).getNextStartedActivity());
		// A missing key reads as false, so this holds whether decline writes false or writes
		// nothing.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(terms).getBoolean("terms_accepted?", false));
	}
}
