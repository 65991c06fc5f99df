/*
 * Checks the reader's two menus on a book opened through ReaderSession. The menu button toggles an
 * in-page book menu. Its list holds MenuItem2 entries whose ids must be the enabled actions, in a
 * fixed order. The options menu hides what is switched off in its prepare step. Choosing Settings
 * opens the Settings screen. RealZoomButtons is installed as a shadow for every test here.
 */
package pl.caltenex.ebooki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

import pl.caltenex.ebooki.splash.R;
import standin.StandIn;

/** C6: the book menu and the options menu, and the Settings screen they open. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealZoomButtons.class)
public class MenusTest {
	@BeforeClass
	public static void servers() {
		StandIn.ensureStarted();
	}

	@Test
	public void bookMenuListsTheEnabledActionsAndRunsThem() throws Exception {
		MBookActivity reader = ReaderSession.read(2);
		BookView view = (BookView) reader.findViewById(R.id.bookView);
		Touch screen = new Touch(view);
		// The zoom right after opening is the one-page-wide value that the default-view action has
		// to restore.
		float onePageWide = view.zoom;
		View bookMenu = reader.findViewById(R.id.book_menu);
		assertEquals(View.GONE, bookMenu.getVisibility());

		// Each press of the menu button flips the book menu between GONE and VISIBLE.
		reader.findViewById(R.id.menuButton).performClick();
		assertEquals(View.VISIBLE, bookMenu.getVisibility());
		ListView rows = (ListView) reader.findViewById(R.id.menu_list);
		List<Integer> ids = new ArrayList<>();
		// Item ids are collected in adapter order, so the assertion checks both which actions
		// appear and their order.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) ids.add(((MenuItem2) rows.getAdapter().getItem(i)).itemId);
		assertEquals(Arrays.asList(R.id.menuItemDefaultView, R.id.menuItemSettings, R.id.menuItemNotesList, R.id.menuItemSavePage,
				R.id.menuItemTutorial, R.id.menuItemContactForm), ids);
		reader.findViewById(R.id.menuButton).performClick();
		assertEquals(View.GONE, bookMenu.getVisibility());

		// Zooms in first, so resetting to the default view has a change to undo.
		view.onZoom(true);
		ReaderSession.menu(reader, R.id.menuItemDefaultView);
		screen.frame();
		assertEquals(View.GONE, bookMenu.getVisibility());
		// Choosing the action both closes the book menu and brings the zoom back to the opening
		// value, within 0.001.
		assertEquals(onePageWide, view.zoom, 0.001f);
	}

	@Test
	public void optionsMenuHidesWhatIsOffAndOpensSettings() throws Exception {
		MBookActivity reader = ReaderSession.read(2);
		// RoboMenu gives a menu object the activity can inflate into without a real action bar.
		Menu options = new RoboMenu(reader);
		// The menu is inflated first and then prepared, because visibility is only checked after
		// the prepare step has run.
		reader.onCreateOptionsMenu(options);
		reader.onPrepareOptionsMenu(options);
		assertFalse(options.findItem(R.id.menuItemSendLog).isVisible());
		assertFalse(options.findItem(R.id.menuItemGotoPageIndex).isVisible());
		assertTrue(options.findItem(R.id.menuItemTutorial).isVisible());

		reader.onOptionsItemSelected(options.findItem(R.id.menuItemSettings));
		Settings settings = ReaderSession.next(reader, Settings.class);
		// The Settings screen is expected to hold three top-level preferences.
		assertEquals(3, settings.getPreferenceScreen().getPreferenceCount());
		// The portrait default view preference reads "1" on a fresh install.
		assertEquals("1", ((android.preference.ListPreference) settings.findPreference("defaultViewPortrait")).getValue());
	}
}
