/*
 * Drives the reader through ReaderSession.read, which logs anna in, opens book MB0001 and taps a
 * page thumbnail, then checks how swipes, page buttons, zoom controls and the settings' default
 * view change the static BookView.currentPage, the reader's page-range text and BookView.zoom.
 * Each test builds its own reader at page 2. RealZoomButtons replaces Robolectric's shadow so the
 * reader's zoom buttons really exist and can be clicked.
 */
package pl.caltenex.ebooki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.preference.ListPreference;
import android.view.KeyEvent;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pl.caltenex.ebooki.splash.R;
import standin.StandIn;

/** C3: reading the spread, turning pages, zoom and the default view. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealZoomButtons.class)
public class ReadingTest {
	@BeforeClass
	public static void servers() {
		// Runs once per class, before any reader is built, so the login and book download inside
		// ReaderSession have servers to answer them.
		StandIn.ensureStarted();
	}

	@Test
	public void swipesTurnTheSpreadAndBackReturnsToPageSelection() throws Exception {
		// read(2) taps the thumbnail at gallery index 1, so the reader opens with "2" in its
		// page-range field.
		MBookActivity reader = ReaderSession.read(2);
		BookView view = (BookView) reader.findViewById(R.id.bookView);
		Touch finger = new Touch(view);
		assertEquals("2", reader.pageRangeInput.getText().toString());

		// Leftward swipes (x from 300 to 20) go forward: two of them take currentPage from 2 to 4,
		// and one rightward swipe brings it back to 2 while the range field then reads "3", so the
		// field does not just mirror currentPage.
		finger.swipe(300, 20).swipe(300, 20);
		assertEquals(4, BookView.currentPage);
		assertEquals("4", reader.pageRangeInput.getText().toString());
		finger.swipe(20, 300);
		assertEquals(2, BookView.currentPage);
		assertEquals("3", reader.pageRangeInput.getText().toString());

		// Back is fed straight to onKeyDown; the reader must then have started page selection,
		// which next() asserts and builds.
		reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		PageSelectionActivity selection = ReaderSession.next(reader, PageSelectionActivity.class);
		// Gallery positions count from 0, so position 2 is the thumbnail of page 3, the value the
		// range field showed last.
		assertEquals(2, ReaderSession.gallery(selection).getSelectedItemPosition());
	}

	@Test
	public void pageButtonsTurnOnePageAtATime() throws Exception {
		// The property turns the page buttons on; the finally clears it so the other tests in the
		// same JVM run without them.
		System.setProperty("enablepagebuttons", "true");
		try {
			MBookActivity reader = ReaderSession.read(2);
			BookView view = (BookView) reader.findViewById(R.id.bookView);
			Touch finger = new Touch(view);
			View next = reader.findViewById(R.id.nextPageView);
			assertEquals(View.VISIBLE, next.getVisibility());

			next.performClick();
			// frame() runs after every click and before the checks, since the click alone is not
			// expected to have settled the turn.
			finger.frame();
			assertEquals("3", reader.pageRangeInput.getText().toString());
			next.performClick();
			finger.frame();
			assertEquals(4, BookView.currentPage);
			reader.findViewById(R.id.prevPageView).performClick();
			finger.frame();
			assertEquals(2, BookView.currentPage);
			assertEquals("3", reader.pageRangeInput.getText().toString());
		} finally {
			System.clearProperty("enablepagebuttons");
		}
	}

	@Test
	public void zoomButtonPinchAndTheDefaultViewFromSettings() throws Exception {
		MBookActivity reader = ReaderSession.read(2);
		BookView view = (BookView) reader.findViewById(R.id.bookView);
		Touch finger = new Touch(view);
		// The zoom right after opening is the reference the button, pinch and default-view results
		// are measured against.
		float onePageWide = view.zoom;

		// The tap shows the zoom controls; the zoomIn view is looked up by the framework's own id
		// because ZoomButtonsController builds it, and one press multiplies zoom by 1.05.
		finger.tap(160, 250);
		view.zoomControls.getZoomControls().findViewById(Resources.getSystem().getIdentifier("zoomIn", "id", "android")).performClick();
		assertEquals(onePageWide * 1.05f, view.zoom, 0.001f);
		finger.pinch(160, 250, 180, 300);
		assertTrue(view.zoom > onePageWide * 1.3f);

		ReaderSession.menu(reader, R.id.menuItemSettings);
		Settings settings = ReaderSession.next(reader, Settings.class);
		// The user picks "spread wide" from the portrait default-view list.
		((ListPreference) settings.findPreference("defaultViewPortrait")).setValueIndex(1);
		// Coming back from Settings, even with RESULT_CANCELED, makes the reader apply the changed
		// default view: index 1 halves the zoom, so a reference of 1.0 becomes 0.5.
		shadowOf(reader).receiveResult(new Intent(reader, Settings.class), Activity.RESULT_CANCELED, null);
		finger.frame();
		assertEquals(onePageWide / 2, view.zoom, 0.001f);
	}
}
