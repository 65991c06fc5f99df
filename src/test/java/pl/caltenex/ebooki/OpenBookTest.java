package pl.caltenex.ebooki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.caltenex.ebooki.splash.R;
import standin.StandIn;
import standin.Wait;

/** C1: a downloaded book opened from the shelf. */
@RunWith(RobolectricTestRunner.class)
public class OpenBookTest {
	@BeforeClass
	public static void servers() {
		StandIn.ensureStarted();
	}

	@Test
	public void loadingImageStaysThreeSecondsThenPageSelectionOpens() throws Exception {
		ReaderSession.logIn(ReaderSession.ANNA, "anna1234");
		SplashActivity splash = ReaderSession.open("MB0001", ReaderSession.ANNA_MB0001);

		assertNotNull(((ImageView) splash.findViewById(R.id.imageView)).getBackground());
		assertNull(shadowOf(splash).getNextStartedActivity());
		Wait.until(splash::isFinishing);
		ReaderSession.next(splash, PageSelectionActivity.class);
		assertEquals(1, EbookPackage.loadSemaphore.availablePermits());
	}
}
