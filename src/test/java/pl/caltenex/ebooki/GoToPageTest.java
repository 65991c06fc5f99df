/*
 * A Robolectric test of the go-to-page panel, turned on by the gotopage system property. The
 * property is set inside the test and cleared in finally, so other tests in the same JVM do not
 * see it. Typed page numbers are 1-based while BookView.currentPage counts from 0. A number past
 * page_max is rejected with an error dialog, and both the page and the field stay as they were.
 */
package pl.caltenex.ebooki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import pl.caltenex.ebooki.splash.R;
import standin.StandIn;
import standin.Wait;

/** C5: go to page (setting gotopage), with a page number out of range. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealZoomButtons.class)
public class GoToPageTest {
	@BeforeClass
	public static void servers() {
		StandIn.ensureStarted();
	}

	@Test
	public void typedPageOpensAndAPageOutOfRangeShowsTheError() throws Exception {
		System.setProperty("gotopage", "true");
		try {
			MBookActivity reader = ReaderSession.read(2);
			Touch screen = new Touch(reader.findViewById(R.id.bookView));
			ReaderSession.menu(reader, R.id.menuItemGotoPageIndex);
			assertTrue(reader.pageRangeInput.isFocused());
			// page_max shows 5, so 5 is the highest accepted input.
			assertEquals("5", ((TextView) reader.findViewById(R.id.page_max)).getText().toString());
			reader.pageRangeInput.setText("5");
			reader.pageRangeInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
			screen.frame();
			// The typed "5" gives index 4: one less than the typed page.
			assertEquals(4, BookView.currentPage);
			assertEquals("5", reader.pageRangeInput.getText().toString());

			reader.findViewById(R.id.pages_panel).performClick();
			reader.pageRangeInput.setText("6");
			reader.pageRangeInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
			// Lets the main looper run so the error dialog exists before getLatestDialog reads it.
			Wait.idleFor(100);
			Dialog error = ShadowDialog.getLatestDialog();
			assertEquals(reader.getString(R.string.goto_page_error_message), ((TextView) error.findViewById(R.id.dialog_message)).getText().toString());
			assertEquals(4, BookView.currentPage);
			// After "6" is rejected, the field shows the last accepted page again.
			assertEquals("5", reader.pageRangeInput.getText().toString());
		} finally {
			System.clearProperty("gotopage");
		}
	}
}
