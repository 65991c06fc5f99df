package pl.caltenex.ebooki;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.caltenex.ebooki.splash.R;
import standin.StandIn;

/** C2: choosing a page from the thumbnails or the chapter list, and the help entry. */
@RunWith(RobolectricTestRunner.class)
public class PageSelectionTest {
	@BeforeClass
	public static void servers() {
		StandIn.ensureStarted();
	}

	@Test
	public void thumbnailOpensTheReaderAtItsSpread() throws Exception {
		PageSelectionActivity selection = ReaderSession.pageSelection();
		Gallery gallery = ReaderSession.gallery(selection);
		assertEquals(5, gallery.getAdapter().getCount());
		ViewGroup second = (ViewGroup) gallery.getAdapter().getView(1, null, gallery);
		assertEquals("2", ((TextView) second.getChildAt(2)).getText().toString());

		gallery.performItemClick(second, 1, 1);
		ReaderSession.next(selection, MBookActivity.class);
		assertEquals(2, BookView.currentPage);
	}

	@Test
	public void chapterScrollsTheThumbnailsAndTheLastEntryOpensHelp() throws Exception {
		PageSelectionActivity selection = ReaderSession.pageSelection();
		ListView chapters = (ListView) selection.findViewById(R.id.listView);
		assertEquals(3, chapters.getAdapter().getCount());

		shadowOf(chapters).performItemClick(1);
		assertEquals(3, ReaderSession.gallery(selection).getSelectedItemPosition());

		shadowOf(chapters).performItemClick(2);
		HelpActivity help = ReaderSession.next(selection, HelpActivity.class);
		assertEquals(2, ((ListView) help.findViewById(R.id.listView)).getAdapter().getCount());
	}
}
