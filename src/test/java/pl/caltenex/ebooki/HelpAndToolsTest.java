/*
 * Robolectric tests of four book-menu entries: tutorial, contact form, send log and save page
 * image. Each test opens a reader with ReaderSession.read(2), picks an item with
 * ReaderSession.menu, and checks the visible outcome: the activity that started, the URL loaded,
 * the mail intent built, or the toast shown. Tests that need a system property set it inside the
 * test and clear it in finally.
 */
package pl.caltenex.ebooki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pl.caltenex.ebooki.log.SendLogActivity;
import pl.caltenex.ebooki.splash.R;
import standin.StandIn;
import standin.Wait;

/** C8: tutorial, contact form, send log and save page image from the book menu (help: PageSelectionTest). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealZoomButtons.class)
public class HelpAndToolsTest {
	@BeforeClass
	public static void servers() {
		StandIn.ensureStarted();
	}

	@Test
	public void tutorialShowsItsPagesFromTheAppAsset() throws Exception {
		MBookActivity reader = ReaderSession.read(2);
		ReaderSession.menu(reader, R.id.menuItemTutorial);
		TutorialActivity tutorial = ReaderSession.next(reader, TutorialActivity.class);
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.pager);
		// Before the tap the pager holds one page; after it, the page indicator shows two, so the
		// tutorial's pages are added only once it starts.
		assertEquals(1, pager.getAdapter().getCount());
		ImageView first = (ImageView) ((ViewGroup) pager.getChildAt(0)).findViewById(R.id.imageView);
		assertNotNull(first.getDrawable());
		// Opening the tutorial is enough to record tutorial_shown in the default preferences.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(tutorial).getBoolean("tutorial_shown", false));

		first.performClick(); // a tap on the lone first page starts the tutorial
		assertEquals(2, ((LinearLayout) tutorial.findViewById(R.id.pageIndicator)).getChildCount());
		assertEquals(View.VISIBLE, tutorial.findViewById(R.id.nextButton).getVisibility());
		tutorial.findViewById(R.id.nextButton).performClick(); // to the last page, which shows
		Wait.idleFor(100);
		// Waiting lets the pager settle on page 1 before the check.
		assertEquals(1, pager.getCurrentItem());
		assertTrue(!tutorial.isFinishing());
		tutorial.findViewById(R.id.nextButton).performClick(); // on from the last page
		// Pressing next on the last page finishes the tutorial activity.
		assertTrue(tutorial.isFinishing());
	}

	@Test
	public void contactFormLoadsTheFormPage() throws Exception {
		MBookActivity reader = ReaderSession.read(2);
		ReaderSession.menu(reader, R.id.menuItemContactForm);
		ContactFormActivity form = ReaderSession.next(reader, ContactFormActivity.class);
		WebView web = (WebView) form.findViewById(R.id.web_view);
		assertEquals(StandIn.url("contactformurl"), shadowOf(web).getLastLoadedUrl());
		// The wait view is shown while the form page is loading.
		assertEquals(View.VISIBLE, form.findViewById(R.id.wait).getVisibility());
		// The test fires onPageFinished itself through the shadow's client; that call is what
		// hides the wait view.
		shadowOf(web).getWebViewClient().onPageFinished(web, StandIn.url("contactformurl"));
		assertEquals(View.GONE, form.findViewById(R.id.wait).getVisibility());
	}

	@Test
	public void sendLogMailsTheLogFile() throws Exception {
		// The send-log menu item is only tested with sendlogmenuoption set; finally clears it for
		// later tests.
		System.setProperty("sendlogmenuoption", "true");
		try {
			MBookActivity reader = ReaderSession.read(2);
			ReaderSession.menu(reader, R.id.menuItemSendLog);
			SendLogActivity log = ReaderSession.next(reader, SendLogActivity.class);
			// The positive button of the latest alert dialog confirms sending the log.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Wait.until(log::isFinishing);
			// The started intent carries the mail intent in EXTRA_INTENT, as a chooser intent
			// does.
			Intent mail = shadowOf(log).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
			assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
			// Exactly one attachment stream is expected: the log file.
			assertEquals(1, mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
			// The body must contain the app version on a line of its own, prefixed with "v:".
			assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("\nv:5.4.0\n"));
		} finally {
			System.clearProperty("sendlogmenuoption");
		}
	}

	@Test
	public void savePageImageStoresTheSpreadAndTellsTheUser() throws Exception {
		MBookActivity reader = ReaderSession.read(2);
		ReaderSession.menu(reader, R.id.menuItemSavePage);
		Wait.idleFor(10);
		// The wait view is visible while the page image is being saved.
		assertEquals(View.VISIBLE, reader.findViewById(R.id.wait).getVisibility());
		Wait.until(() -> ShadowToast.getLatestToast() != null);
		assertEquals(reader.getString(R.string.view_saved_in_gallery_confirmation_message), ShadowToast.getTextOfLatestToast());
		// The wait view is hidden again by the time the confirmation toast appears.
		assertEquals(View.GONE, reader.findViewById(R.id.wait).getVisibility());
	}
}
