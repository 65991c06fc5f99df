/*
 * Checks that blank-task answers sent to the state service come back after the app's data is
 * wiped. For each test the Setting rule turns the customstateserver property on and points cloud
 * storage at a temporary folder. Row 0 of the sync list uploads and row 1 downloads, and the test
 * waits for each one's toast.
 */
package pl.caltenex.ebooki.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pl.caltenex.ebooki.ReaderSession.logIn;
import static pl.caltenex.ebooki.sync.SyncTestSupport.*;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pl.caltenex.ebooki.MBookActivity;
import pl.caltenex.ebooki.RealZoomButtons;
import pl.caltenex.ebooki.splash.R;
import standin.StandIn;

/** E1: the task state sent to the state service comes back on a fresh install. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealZoomButtons.class)
public class StateServiceSyncTest {
	@Rule
	public Setting setting = new Setting("customstateserver");

	@BeforeClass
	public static void servers() {
		StandIn.ensureStarted();
	}

	@Test
	public void stateSentToTheServiceComesBackAfterAReinstall() throws Exception {
		logIn("anna@mail.example", "anna1234");
		MBookActivity reader = openReader().get();
		blankTask("kot", "pies", "jeż");
		synchronize(reader, 0);
		waitForToast(reader.getString(R.string.file_uploaded));

		clearAppData();
		logIn("anna@mail.example", "anna1234");
		reader = openReader().get();
		// With the data wiped, the three fields are empty, so the joined text is only the two
		// commas.
		assertEquals(",,", blankTask());
		synchronize(reader, 1);
		waitForToast(reader.getString(R.string.file_downloaded));
		assertTrue(blankTaskFile().contains("taskSolved=\"false\""));
		assertEquals("kot,pies,jeż", blankTask());
	}
}
