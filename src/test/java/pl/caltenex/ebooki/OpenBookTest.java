/*
 * Opens books through SplashActivity after logging in, and checks each path a book can take from
 * there. A downloaded package shows its loading image and waits before starting page selection. A
 * package placed in the books folder is still listed and opened. An EPUB book plays its intro
 * video, then goes through EpubActivity to the EPUB viewer. Several tests end by checking that
 * EbookPackage.loadSemaphore has one free permit, meaning loading has released it.
 */
package pl.caltenex.ebooki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import it.angrydroids.epub3reader.MainActivity;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.caltenex.ebooki.splash.R;
import standin.Books;
import standin.StandIn;
import standin.Wait;

/** C1: a downloaded book opened from the shelf; C9: an EPUB book. */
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
		// Right after opening, nothing has started yet, because the loading image has to stay up
		// before page selection begins.
		assertNull(shadowOf(splash).getNextStartedActivity());
		Wait.until(splash::isFinishing);
		ReaderSession.next(splash, PageSelectionActivity.class);
		// One free permit means the package load released the semaphore it took.
		assertEquals(1, EbookPackage.loadSemaphore.availablePermits());
	}

	@Test
	public void aBookTheOlderShelfHasListedStillOpens() throws Exception {
		// Writes the packed book straight into the books folder, the way the older shelf left
		// downloads.
		File bin = Books.packed("MB0001", ReaderSession.booksDir());
		// The local-book scan of that folder must find exactly this one package.
		assertEquals(1, BookUtils.getLocalBooks(RuntimeEnvironment.getApplication(), bin.getParentFile()).size());
		assertEquals(1, EbookPackage.loadSemaphore.availablePermits());
		// Opens the package by its file, with the account's key for this book.
		SplashActivity splash = ReaderSession.open(bin, "MB0001", ReaderSession.ANNA_MB0001);
		assertNotNull(((ImageView) splash.findViewById(R.id.imageView)).getBackground());
	}

	@Test
	public void epubBookPlaysItsIntroVideoThenOpensTheEpubViewer() throws Exception {
		ReaderSession.logIn(ReaderSession.ANNA, "anna1234");
		SplashActivity splash = ReaderSession.open("EP0001", "EPUB0000AAAA1111");
		VideoPlayer intro = ReaderSession.next(splash, VideoPlayer.class);
		// The intro is played from a URI ending in the book's intro clip name.
		assertTrue(shadowOf((VideoView) intro.findViewById(R.id.videoPlayer)).getVideoURIString().endsWith("/intro.mp4"));

		// Clicking the overlay skips the video and moves on to the EPUB activity.
		intro.findViewById(R.id.clickOverlay).performClick();
		EpubActivity epub = ReaderSession.next(intro, EpubActivity.class);
		MainActivity viewer = ReaderSession.next(epub, MainActivity.class);
		// The viewer's content root is expected to be a ScrollView whose first child is the
		// chapter's TextView.
		ScrollView page = (ScrollView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(((TextView) page.getChildAt(0)).getText().toString().contains("Pierwszy rozdzial"));
		assertEquals(1, EbookPackage.loadSemaphore.availablePermits());
	}

	@Test
	public void theBackKeyLeavesTheIntroVideoForOneViewer() throws Exception {
		ReaderSession.logIn(ReaderSession.ANNA, "anna1234");
		VideoPlayer intro = ReaderSession.next(ReaderSession.open("EP0001", "EPUB0000AAAA1111"), VideoPlayer.class);
		// Sends a full down-and-up pair, as a real key press would.
		intro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		intro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(EpubActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		// A second null read proves that leaving the video started exactly one EpubActivity, not
		// one per key event.
		assertNull(shadowOf(intro).getNextStartedActivity());
	}
}
