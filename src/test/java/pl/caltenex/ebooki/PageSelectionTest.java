/*
 * Checks the page selection screen reached from the splash screen. Its gallery holds five
 * thumbnails, each labelled with its page number, and tapping one opens the reader at that spread.
 * The chapter list scrolls the gallery, and its last entry opens HelpActivity. A package whose
 * manifest sets onChapterClick to page makes a chapter open the reader at its own page instead of
 * scrolling.
 */
package pl.caltenex.ebooki;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pl.caltenex.ebooki.splash.R;
import standin.BookPacker;
import standin.Books;
import standin.StandIn;
import standin.Wait;

/** C2: choosing a page from the thumbnails or the chapter list, and the help entry. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealZoomButtons.class)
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
		// Asks the adapter for a fresh item view; its third child holds the page label, and
		// position 1 is labelled "2".
		ViewGroup second = (ViewGroup) gallery.getAdapter().getView(1, null, gallery);
		assertEquals("2", ((TextView) second.getChildAt(2)).getText().toString());

		gallery.performItemClick(second, 1, 1);
		ReaderSession.next(selection, MBookActivity.class);
		// Tapping position 1, labelled "2", leaves the reader at page 2.
		assertEquals(2, BookView.currentPage);
	}

	@Test
	public void chapterScrollsTheThumbnailsAndTheLastEntryOpensHelp() throws Exception {
		PageSelectionActivity selection = ReaderSession.pageSelection();
		ListView chapters = (ListView) selection.findViewById(R.id.listView);
		assertEquals(3, chapters.getAdapter().getCount());

		// The second chapter scrolls the gallery to thumbnail position 3.
		shadowOf(chapters).performItemClick(1);
		assertEquals(3, ReaderSession.gallery(selection).getSelectedItemPosition());

		// The third and last entry opens help instead of a chapter, and help lists two entries.
		shadowOf(chapters).performItemClick(2);
		HelpActivity help = ReaderSession.next(selection, HelpActivity.class);
		assertEquals(2, ((ListView) help.findViewById(R.id.listView)).getAdapter().getCount());
	}

	@Test
	public void withOnChapterClickPageAChapterOpensItsOwnPage() throws Exception {
		File bin = Books.packed("MB0001", ReaderSession.booksDir());
		// The packed book is unpacked to read its manifest text, so one attribute can be added
		// before repacking.
		String manifest = new String(BookPacker.unpack(Files.readAllBytes(bin.toPath())).get("manifest.xml"), StandardCharsets.UTF_8);
		ReaderSession.logIn(ReaderSession.ANNA, "anna1234");
		// The replace only works if the manifest's root tag is written as "<manifest " followed by
		// attributes. packedWith then repacks the book with the edited manifest.xml.
		SplashActivity splash = ReaderSession.open(Books.packedWith("MB0001", ReaderSession.booksDir(), "manifest.xml",
				manifest.replace("<manifest ", "<manifest onChapterClick=\"page\" ").getBytes(StandardCharsets.UTF_8)), "MB0001", ReaderSession.ANNA_MB0001);
		Wait.until(splash::isFinishing);
		PageSelectionActivity selection = ReaderSession.next(splash, PageSelectionActivity.class);
		shadowOf((ListView) selection.findViewById(R.id.listView)).performItemClick(1); // chapter 2, page 4
		MBookActivity reader = ReaderSession.next(selection, MBookActivity.class);
		// The intent's page_number extra and the reader's current page must both be the chapter's
		// page, 4.
		assertEquals(4, reader.getIntent().getIntExtra("page_number", -1));
		assertEquals(4, BookView.currentPage);
	}
}
