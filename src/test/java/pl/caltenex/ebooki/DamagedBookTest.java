/*
 * A Robolectric test that logs in, opens book MB0001 built by Books.packedWith with pages_p3.xml
 * and null as its arguments, waits for the splash screen to finish, and then taps the second item
 * of the page gallery. It passes when the reader stays open with two elements on the left page and
 * none on the right.
 */
package pl.caltenex.ebooki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Gallery;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pl.caltenex.ebooki.splash.R;
import standin.Books;
import standin.StandIn;
import standin.Wait;

/** C3: a damaged book file, read as the code's checks allow. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealZoomButtons.class)
public class DamagedBookTest {
	@BeforeClass
	public static void servers() {
		// JUnit runs this once before any test in the class.
		StandIn.ensureStarted();
	}

	@Test
	public void aPageWithoutItsInteractionsFileIsReadWithoutFrames() throws Exception {
		ReaderSession.logIn(ReaderSession.ANNA, "anna1234");
		SplashActivity splash = ReaderSession.open(Books.packedWith("MB0001", ReaderSession.booksDir(), "pages_p3.xml", null),
				"MB0001", ReaderSession.ANNA_MB0001);
		// The next activity can only be taken once the splash screen is finishing.
		Wait.until(splash::isFinishing);
		PageSelectionActivity selection = ReaderSession.next(splash, PageSelectionActivity.class);
		Gallery gallery = ReaderSession.gallery(selection);
		// Position 1 is the second gallery item; its view is built by the adapter with no recycled
		// view.
		gallery.performItemClick(gallery.getAdapter().getView(1, null, gallery), 1, 1);
		MBookActivity reader = ReaderSession.next(selection, MBookActivity.class);

		assertFalse(reader.isFinishing());
		BookView view = (BookView) reader.findViewById(R.id.bookView);
		// Two elements on the left page and an empty right page are the expected reading of the
		// packed book.
		assertEquals(2, view.leftPageElements.size());
		assertTrue(view.rightPageElements.isEmpty());
	}
}
