/*
 * Backs up a blank task through the Box sync from the reader and restores it after the app data is
 * cleared, then checks that the token is no longer accepted. loggedOut asks with the stored
 * AUTH_TOKEN after the app's own calls, and waits for the answer on a callback. The Setting rule
 * is built with the boxnetshare key, and one test points cloudstoragedir at a new file and expects
 * the folder-tree failure.
 */
package pl.caltenex.ebooki.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static pl.caltenex.ebooki.ReaderSession.logIn;
import static pl.caltenex.ebooki.sync.SyncTestSupport.*;

import android.app.ProgressDialog;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pl.caltenex.ebooki.MBookActivity;
import pl.caltenex.ebooki.RealZoomButtons;
import pl.caltenex.ebooki.splash.R;
import standin.StandIn;
import standin.Wait;

/** E3: the task state backed up on Box, in its "mbook" folder; each sync ends logged out. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealZoomButtons.class)
public class BoxSyncTest {
	@Rule
	public Setting cloud = new Setting("boxnetshare");

	@BeforeClass
	public static void servers() {
		StandIn.ensureStarted();
	}

	@Test
	public void backupComesBackAfterAReinstall() throws Exception {
		logIn("anna@mail.example", "anna1234");
		MBookActivity reader = openReader().get();
		blankTask("kot", "pies", "dom");
		box(reader);
		waitForToast(app().getString(R.string.file_uploaded));
		// The progress dialog stays at 100 after the upload toast.
		assertEquals(100, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());
		assertTrue(loggedOut());

		clearAppData();
		logIn("anna@mail.example", "anna1234");
		box(openReader().get());
		waitForToast(app().getString(R.string.file_downloaded));
		// The three words come back from the restored state, joined with commas.
		assertEquals("kot,pies,dom", blankTask());
	}

	@Test
	public void unreachableBoxClosesTheDialogAndLogsOut() throws Exception {
		// With a new file's path as the storage folder, getting the folder tree fails.
		System.setProperty("cloudstoragedir", cloud.newFile().getPath());
		logIn("anna@mail.example", "anna1234");
		box(openReader().get());
		String failed = app().getString(R.string.box_net_cant_get_folder_tree);
		Wait.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(failed));
		// The failure closes the progress dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(loggedOut());
	}

	/** Whether Box refuses the token the app signed in with (asked after the app's own calls). */
	private static boolean loggedOut() {
		// A one-element array lets the anonymous callback hand its answer back to this method.
		final String[] status = new String[1];
		com.box.androidlib.a_2.a("check").a(app().getSharedPreferences("prefs", 0).getString("AUTH_TOKEN", null),
				new com.box.androidlib.c.g() {
					public void a(IOException e) {
						status[0] = e.toString();
					}

					public void a(String s) {
						status[0] = s;
					}
				});
		Wait.until(() -> status[0] != null);
		// Only that exact answer counts; an IOException's text or any other reply gives false.
		return "not_logged_in".equals(status[0]);
	}
}
