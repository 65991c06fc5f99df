package pl.caltenex.ebooki.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pl.caltenex.ebooki.sync.SyncTestSupport.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.caltenex.ebooki.MBookActivity;
import pl.caltenex.ebooki.splash.R;
import standin.StandIn;

/** E1: the task state sent to the state service comes back on a fresh install. */
@RunWith(RobolectricTestRunner.class)
public class StateServiceSyncTest {
	static {
		StandIn.ensureStarted();
		System.setProperty("customstateserver", "true");
	}

	@Test
	public void stateSentToTheServiceComesBackAfterAReinstall() throws Exception {
		logIn("anna@mail.example", "anna1234");
		MBookActivity reader = openReader();
		blankTask("kot", "pies", "dom");
		synchronize(reader, 0);
		waitForToast(reader.getString(R.string.file_uploaded));

		clearAppData();
		logIn("anna@mail.example", "anna1234");
		reader = openReader();
		assertEquals(",,", blankTask());
		synchronize(reader, 1);
		waitForToast(reader.getString(R.string.file_downloaded));
		assertTrue(blankTaskFile().contains("taskSolved=\"true\""));
		assertEquals("kot,pies,dom", blankTask());
	}
}
