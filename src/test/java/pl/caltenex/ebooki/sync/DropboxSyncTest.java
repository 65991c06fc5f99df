/*
 * Backs up a blank task through the Dropbox sync from the reader and restores it after the app
 * data is cleared. A restore under another login must be refused with the padding message and
 * leave the task blank. The sign-in test opens the authorization activity on a page URL and feeds
 * its web view client the app's redirect. The activity must then finish with that redirect as its
 * result.
 */
package pl.caltenex.ebooki.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.caltenex.ebooki.ReaderSession.logIn;
import static pl.caltenex.ebooki.sync.SyncTestSupport.*;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pl.caltenex.ebooki.MBookActivity;
import pl.caltenex.ebooki.RealZoomButtons;
import pl.caltenex.ebooki.dropbox.DropboxAuthActivity;
import pl.caltenex.ebooki.dropbox.DropboxManager;
import pl.caltenex.ebooki.splash.R;
import standin.StandIn;
import standin.Wait;

/** E2: the task state backed up on Dropbox, encrypted with the login; Dropbox's sign-in page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealZoomButtons.class)
public class DropboxSyncTest {
	@Rule
	public Setting cloud = new Setting("dropboxshare");

	@BeforeClass
	public static void servers() {
		StandIn.ensureStarted();
	}

	@Test
	public void backupComesBackAfterAReinstall() throws Exception {
		logIn("anna@mail.example", "anna1234");
		ActivityController<MBookActivity> reader = openReader();
		blankTask("kot", "pies", "dom");
		dropbox(reader);
		waitForToast(app().getString(R.string.file_uploaded));
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(100, progress.getProgress());
		// Pausing and resuming the reader keeps the same progress dialog instead of making a new
		// one.
		reader.pause().resume();
		assertSame(progress, ShadowDialog.getLatestDialog());

		clearAppData();
		logIn("anna@mail.example", "anna1234");
		dropbox(openReader());
		waitForToast(app().getString(R.string.file_downloaded));
		// Under the same login the backup decrypts, and the three words return.
		assertEquals("kot,pies,dom", blankTask());
	}

	@Test
	public void backupRestoredUnderAnotherLoginFailsWithItsMessage() throws Exception {
		String refused = app().getString(R.string.cannot_save_local_copy_of_state_file) + " "
				+ app().getString(R.string.bad_padding_exception_message);
		// A wrong key passes the padding check for about 1 in 256 random IVs; then a new backup is made.
		for (int round = 0; round < 3 && !refused.equals(ShadowToast.getTextOfLatestToast()); round++) {
			clearAppData();
			logIn("anna@mail.example", "anna1234");
			ActivityController<MBookActivity> reader = openReader();
			blankTask("kot");
			dropbox(reader);
			waitForToast(app().getString(R.string.file_uploaded));
			clearAppData();
			logIn("jan@mail.example", "jan12345");
			dropbox(openReader());
			// Any toast ends the wait, and the loop condition then decides whether it was the
			// refusal.
			Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
		}
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		// The refused restore leaves the task's three fields empty, which join as two commas.
		assertEquals(",,", blankTask());
	}

	@Test
	public void signInPageHandsItsRedirectBackToTheApp() {
		String page = StandIn.url("bookserviceurl") + "/oauth/authorize";
		ActivityController<DropboxAuthActivity> auth = Robolectric.buildActivity(DropboxAuthActivity.class,
				new Intent(app(), DropboxAuthActivity.class).setData(Uri.parse(page))).setup();
		WebView web = auth.get().findViewById(R.id.webView);
		// The activity loads the URL it was given as its data.
		assertEquals(page, shadowOf(web).getLastLoadedUrl());

		// Built as "db-" plus the app key for the scheme, with a token and uid in the query.
		String redirect = "db-" + DropboxManager.getAppKey() + "://1/connect?oauth_token=t1&uid=7";
		// Returning true means the web view does not load the redirect; the activity finishes
		// instead and passes the redirect back as its result data.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
		assertTrue(auth.get().isFinishing());
		assertEquals(DropboxAuthActivity.RESULT_DROPBOX_AUTH, shadowOf(auth.get()).getResultCode());
		assertEquals(redirect, shadowOf(auth.get()).getResultIntent().getDataString());
	}
}
