/*
 * Exercises the book shelf for anna against the StandIn servers: listing, activation codes, book
 * info, downloads through a folder picked from the system picker, deleting, folders made by drag
 * and drop, category filtering, list view, update badges, opening and refusing books, and the help
 * screens. openShelf builds the download service and binds the shelf to it, then either logs in
 * through the login screen or replays the saved login state; follow() then builds whatever shelf
 * was last started. Many actions make the shelf restart itself, so tests call follow() again
 * afterwards and the shelf and controller fields always point at the newest instance.
 */
package pl.caltenex.ebooki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import pl.caltenex.ebooki.api.BookEntries;
import pl.caltenex.ebooki.api.BookEntry;
import pl.caltenex.ebooki.login.NewLoginActivity;
import pl.caltenex.ebooki.services.BooksDownloadingService;
import pl.caltenex.ebooki.splash.R;
import standin.StandIn;
import standin.Wait;

/** The shelf as the log-in opens it for anna, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PickedFolder.ShadowDocumentsProvider.class})
public class ShelfTest {
	static {
		// Starts the servers when the class loads, before the first test instance and its login
		// need them.
		StandIn.ensureStarted();
	}

	// Titles exactly as the grid shows them; they are the keys item() searches by, and SAMPLE is
	// product MB0001 while EXPIRED is MB0002.
	static final String SAMPLE = "Przykładowa książka";
	static final String EXPIRED = "Przykładowa książka (wygasła)";
	static final String EPUB = "Przykładowy EPUB";

	/** What the log-in leaves (preferences and files), kept after the first log-in of the class. */
	static Map<String, ?> loggedInPrefs;
	// Keyed by file name; only regular files directly in filesDir are kept, so subfolders are
	// neither saved nor replayed.
	static Map<String, byte[]> loggedInFiles;

	// Each test gets a fresh application from Robolectric, which is why the login state has to be
	// replayed from the static maps.
	final Application app = RuntimeEnvironment.getApplication();
	BooksDownloadingService service;
	ProductionBookShelfActivity shelf;
	ActivityController<ProductionBookShelfActivity> controller;
	// Content URI of the folder the picker returns; installed once per test and reused by every
	// later download in it.
	Uri tree;
	// Counts service starts so each onStartCommand call gets a new id, as successive starts would
	// on a device.
	int startId;

	/**
	 * The shelf as the log-in opens it: the first test logs in through the log-in screen, the
	 * others start from the state that log-in left. The host binds the shelf to the download
	 * service.
	 */
	ProductionBookShelfActivity openShelf() throws Exception {
		// A new service per test; registering its binder with the application's shadow makes the
		// shelf's bindService receive this very instance.
		service = Robolectric.buildService(BooksDownloadingService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BooksDownloadingService.class), service.onBind(null));
		// The static maps outlive test instances, so only the first test run in the class goes
		// through the login screen; the rest copy its result in.
		if (loggedInPrefs == null) {
			NewLoginActivity screen = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
			((EditText) screen.findViewById(R.id.login_text)).setText("anna@mail.example");
			((EditText) screen.findViewById(R.id.password_text)).setText("anna1234");
			screen.findViewById(R.id.login).performClick();
			Wait.until(() -> screen.isFinishing());
			// Snapshot of the preferences and files the login left, taken after the login screen
			// has finished.
			loggedInPrefs = PreferenceManager.getDefaultSharedPreferences(app).getAll();
			loggedInFiles = new HashMap<>();
			for (File f : app.getFilesDir().listFiles()) if (f.isFile()) loggedInFiles.put(f.getName(), Files.readAllBytes(f.toPath()));
		} else {
			SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app).edit();
			for (Map.Entry<String, ?> p : loggedInPrefs.entrySet()) {
				// Only String, Boolean, Long and Integer values are written back; values of any
				// other type are not restored.
				if (p.getValue() instanceof String) e.putString(p.getKey(), (String) p.getValue());
				else if (p.getValue() instanceof Boolean) e.putBoolean(p.getKey(), (Boolean) p.getValue());
				else if (p.getValue() instanceof Long) e.putLong(p.getKey(), (Long) p.getValue());
				else if (p.getValue() instanceof Integer) e.putInt(p.getKey(), (Integer) p.getValue());
			}
			// commit() writes synchronously, so the shelf built next reads these values from its
			// start.
			e.commit();
			for (Map.Entry<String, byte[]> f : loggedInFiles.entrySet()) Files.write(new File(app.getFilesDir(), f.getKey()).toPath(), f.getValue());
			// With no login screen to start the shelf, the test starts it as a returning user
			// would.
			reopen();
		}
		return follow();
	}

	/** The user comes back to the shelf later. */
	void reopen() {
		// NEW_TASK is needed because the start comes from the application context rather than an
		// activity; Robolectric only records the intent, and follow() builds it.
		app.startActivity(new Intent(app, ProductionBookShelfActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** Builds the shelf that was just started (by the log-in or by the shelf restarting itself). */
	ProductionBookShelfActivity follow() {
		Intent next;
		// Started intents are taken in order until the shelf's own; any intent for another screen
		// queued before it is thrown away.
		do {
			next = shadowOf(app).getNextStartedActivity();
		} while (!next.getComponent().getClassName().equals(ProductionBookShelfActivity.class.getName()));
		controller = Robolectric.buildActivity(ProductionBookShelfActivity.class, next).setup();
		shelf = controller.get();
		// The wait view hides once the shelf has loaded its books, so callers see the final grid.
		Wait.until(() -> shelf.findViewById(R.id.wait).getVisibility() != View.VISIBLE);
		return shelf;
	}

	/** The shelf's view of the book or folder with that title, as the grid shows it. */
	View item(String title) {
		return item(R.id.book_grid, title);
	}

	/** The view of the item with that title in the given grid (the shelf's or the open folder's). */
	View item(int gridId, String title) {
		GridView grid = (GridView) shelf.findViewById(gridId);
		// populateItems lays the adapter's views out as children so getChildAt can find them; the
		// first child whose title matches is returned.
		shadowOf(grid).populateItems();
		for (int i = 0; i < grid.getChildCount(); i++) {
			View v = grid.getChildAt(i);
			if (title.equals(((TextView) v.findViewById(R.id.title)).getText().toString())) return v;
		}
		throw new AssertionError("no item " + title);
	}

	static boolean shown(View v, int id) {
		return v.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Waits for a new message dialog (not the progress bar) and returns its message. */
	static String nextDialog(Dialog before) {
		// The dialog must be a different object from before and showing, and must have a
		// dialog_message view; the progress bar dialog has none, so it is passed over.
		Wait.until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null);
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
	}

	static void press(int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		Wait.until(() -> true);
	}

	/**
	 * Taps a book that is not on the device, picks the folder in the system's picker and lets the
	 * host start the download service with the shelf's intent.
	 */
	void startDownload(String title) {
		// Installs the picked folder only on the first download of the test; later downloads reuse
		// the same URI.
		if (tree == null) tree = PickedFolder.install(new File(app.getCacheDir(), "picked"));
		item(title).performClick();
		// Tapping a book that is not on the device opens a view with a download button; the wait
		// covers the time until that button exists.
		Wait.until(() -> shelf.findViewById(R.id.download) != null);
		shelf.findViewById(R.id.download).performClick();
		// The download must first ask for a folder through ACTION_OPEN_DOCUMENT_TREE.
		ShadowActivity.IntentForResult picker = shadowOf(shelf).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
		// Cleared before the picker result so the next started service is the one the shelf starts
		// for this download, not an earlier one.
		shadowOf(app).clearStartedServices();
		shadowOf(shelf).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree));
		// The start is only recorded, so the test hands the shelf's intent to onStartCommand
		// itself.
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, ++startId);
	}

	void download(String title) {
		startDownload(title);
		// The service's progress map empties once no download is running, which marks the end of
		// this one.
		Wait.until(() -> service.getProgress().isEmpty());
	}

	BookEntry entry(String code) throws Exception {
		BookEntries entries = new BookEntries(app);
		// Reads the entries the shelf saved for anna's login, so assertions see the stored state,
		// not the shelf's in-memory view.
		entries.load("anna@mail.example");
		return entries.findEntryByCode(code);
	}

	@Test
	public void listsTheUsersBooksWithCoversMasksAndOrder() throws Exception {
		openShelf();
		GridView grid = (GridView) shelf.findViewById(R.id.book_grid);
		// The four books of anna's account, none downloaded yet: each has a cover, the disabled
		// mask and the download icon, and none a new badge.
		assertEquals(4, grid.getAdapter().getCount());
		String[] titles = new String[4];
		for (int i = 0; i < 4; i++) {
			View v = grid.getChildAt(i);
			titles[i] = ((TextView) v.findViewById(R.id.title)).getText().toString();
			assertNotNull(((ImageView) v.findViewById(R.id.book)).getDrawable());
			assertTrue(shown(v, R.id.disabled_mask) && shown(v, R.id.book_download_icon) && !shown(v, R.id.new_badge));
		}
		assertEquals(SAMPLE, titles[0]);
		assertEquals(EPUB, titles[3]);
	}

	/** Types a code into the code dialog and returns the message of the dialog that answers. */
	String enterCode(String code) {
		// Each call opens the code dialog afresh; the latest dialog is noted before confirming so
		// nextDialog waits for the answer and not an older dialog.
		shelf.findViewById(R.id.button_update).performClick();
		((EditText) shelf.findViewById(R.id.code)).setText(code);
		Dialog before = ShadowDialog.getLatestDialog();
		shelf.findViewById(R.id.confirm).performClick();
		String message = nextDialog(before);
		press(R.id.accept);
		// Accepting the answer restarts the shelf, so follow() rebuilds it and the shelf field
		// points at the new instance.
		follow();
		return message;
	}

	@Test
	public void checksACodeByTheAppsRulesThenAsksTheService() throws Exception {
		openShelf();
		// The first three codes fail the app's own checks (length, checksum, then digit) before
		// any request; the fourth passes them and the service rejects it with its own message,
		// leaving the shelf at four books.
		assertEquals(shelf.getString(R.string.code_error_length), enterCode("ABCD-1234"));
		assertEquals(shelf.getString(R.string.code_error_checksum), enterCode("aaaa-aaaa-aaaa-aa4a"));
		assertEquals(shelf.getString(R.string.code_error_digit), enterCode("AAAAAAAAAAAAAAXA"));
		assertEquals("Nieprawidłowy kod aktywacyjny.", enterCode("aaaa-aaaa-aaaa-aa5a"));
		assertEquals(4, ((GridView) shelf.findViewById(R.id.book_grid)).getAdapter().getCount());
	}

	@Test
	public void scansTheCodeIntoTheCodeDialog() throws Exception {
		openShelf();
		shelf.findViewById(R.id.button_update).performClick();
		shelf.findViewById(R.id.qr_button).performClick();
		ShadowActivity.IntentForResult scanner = shadowOf(shelf).getNextStartedActivityForResult();
		// Scanning goes to the zxing SCAN action; the lower-case result lands in the code field
		// upper-cased.
		assertEquals("com.google.zxing.client.android.SCAN", scanner.intent.getAction());
		shadowOf(shelf).receiveResult(scanner.intent, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "aaaa-aaaa-aaaa-aa5a").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
		assertEquals("AAAA-AAAA-AAAA-AA5A", ((EditText) shelf.findViewById(R.id.code)).getText().toString());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheBookInfo() throws Exception {
		openShelf();
		// A long press shows the item's tool buttons, among them the info button.
		item(EPUB).performLongClick();
		Wait.until(() -> shown(item(EPUB), R.id.tool_buttons));
		item(EPUB).findViewById(R.id.info).performClick();
		Wait.until(() -> shelf.findViewById(R.id.valid_to) != null);
		assertEquals(EPUB, text(shelf, R.id.dialogTitle));
		// Validity, device version and server version come from the server's data for this book;
		// device version 0.0.0 means it is not on the device, hence the download button.
		assertEquals("31.12.2099", text(shelf, R.id.valid_to));
		assertEquals("0.0.0", text(shelf, R.id.device_version));
		assertEquals("1.0.0", text(shelf, R.id.server_version));
		assertEquals(shelf.getString(R.string.download), text(shelf, R.id.download));
		assertTrue(shelf.findViewById(R.id.download).isShown());
		// The registration's progress showed in the progress bar, gone once the info shows.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoadingDialog && !d.isShowing()));
		shelf.findViewById(R.id.closeDialog).performClick();
		// Closing the info removes its views, so the lookup returns null.
		assertNull(shelf.findViewById(R.id.valid_to));
	}

	@Test
	public void downloadsABookWhileTheShelfIsAwayAndSavesItWithItsHash() throws Exception {
		openShelf();
		startDownload(SAMPLE);
		// downloadingBooks is keyed by product code; the progress bar on the item shows while the
		// entry is there.
		Wait.until(() -> shelf.downloadingBooks.containsKey("MB0001"));
		assertTrue(shown(item(SAMPLE), R.id.book_download_progress));
		// Pausing and unbinding leaves the service alone, so it must go foreground with a
		// notification whose content intent is immutable and whose channel exists.
		controller.pause();
		service.onUnbind(null);
		Notification notice = shadowOf(service).getLastForegroundNotification();
		assertEquals("Pobieranie publikacji", shadowOf(notice).getContentText());
		assertTrue(shadowOf(notice.contentIntent).isImmutable());
		assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(notice.getChannelId()));
		// Resuming and rebinding brings the shelf back, after which the service must have left the
		// foreground.
		controller.resume();
		service.onRebind(null);
		assertTrue(shadowOf(service).isForegroundStopped());
		Wait.until(() -> service.getProgress().isEmpty());
		// The book is saved in a Books subfolder of the picked folder as its code plus ".bin".
		assertEquals("[MB0001.bin]", java.util.Arrays.toString(new File(PickedFolder.dir, "Books").list()));
		BookEntry entry = entry("MB0001");
		// A file in a document tree has no plain path, so the entry stores "uri:" followed by the
		// content URI.
		assertTrue(entry.getLocalPath().startsWith("uri:content://"));
		// The stored hash must match the saved file.
		assertTrue(entry.isChecksumValid(app));
		View v = ((GridView) shelf.findViewById(R.id.book_grid)).getChildAt(0);
		assertEquals(SAMPLE, ((TextView) v.findViewById(R.id.title)).getText().toString());
		assertFalse(shown(v, R.id.disabled_mask) || shown(v, R.id.book_download_progress));
	}

	@Test
	public void cancelsADownloadMidway() throws Exception {
		openShelf();
		startDownload(SAMPLE);
		Wait.until(() -> shelf.downloadingBooks.containsKey("MB0001"));
		item(SAMPLE).performLongClick();
		Dialog before = ShadowDialog.getLatestDialog();
		item(SAMPLE).findViewById(R.id.delete).performClick();
		// Deleting a book that is still downloading asks to cancel the download instead.
		assertTrue(nextDialog(before).startsWith(shelf.getString(R.string.cancel_download_message)));
		press(R.id.accept);
		Wait.until(() -> service.getProgress().isEmpty());
		// Cancelling must leave no partial ".bin_tmp" file and the entry not downloaded, with the
		// item back to its download icon.
		assertFalse(new File(PickedFolder.dir, "Books/MB0001.bin_tmp").exists());
		assertFalse(entry("MB0001").isDownloaded(app));
		View v = item(SAMPLE);
		assertTrue(shown(v, R.id.disabled_mask) && shown(v, R.id.book_download_icon) && !shown(v, R.id.book_download_progress));
	}

	@Test
	public void deletesTheLocalCopyAndKeepsTheBookSelected() throws Exception {
		openShelf();
		download(SAMPLE);
		item(SAMPLE).performLongClick();
		Dialog before = ShadowDialog.getLatestDialog();
		item(SAMPLE).findViewById(R.id.delete).performClick();
		// The first dialog names the book; accepting leads to a second confirmation, whose accept
		// restarts the shelf.
		assertTrue(nextDialog(before).contains(SAMPLE));
		before = ShadowDialog.getLatestDialog();
		press(R.id.accept);
		assertEquals(shelf.getString(R.string.book_removed_confirmation), nextDialog(before));
		press(R.id.accept);
		follow();
		assertFalse(new File(PickedFolder.dir, "Books/MB0001.bin").exists());
		View v = item(SAMPLE);
		// The book stays on the shelf, disabled again, and its tool buttons still show, as it
		// stays selected.
		assertTrue(shown(v, R.id.disabled_mask) && shown(v, R.id.tool_buttons));
	}

	/** Long-presses one item of the grid and drags it onto another, as a finger does. */
	void drag(String from, String onto) {
		GridView grid = (GridView) shelf.findViewById(R.id.book_grid);
		View a = item(from);
		View b = item(onto);
		// Centres of both items in the grid's coordinates; the touches go to the grid, which
		// hit-tests them itself.
		float ax = a.getLeft() + a.getWidth() / 2f, ay = a.getTop() + a.getHeight() / 2f;
		float bx = b.getLeft() + b.getWidth() / 2f, by = b.getTop() + b.getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, ax, ay, 0));
		// Holding still past the long-press timeout, plus 100 ms, lets the grid start dragging
		// before any move arrives.
		Wait.idleFor(android.view.ViewConfiguration.getLongPressTimeout() + 100);
		// Five moves step along the line from a to b; for i = 3 the point is 60% of the way, for
		// example x = 100 + (300 - 100) * 3 / 5 = 220.
		for (int i = 1; i <= 5; i++) {
			grid.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 600 + i * 20, android.view.MotionEvent.ACTION_MOVE,
					ax + (bx - ax) * i / 5, ay + (by - ay) * i / 5, 0));
		}
		grid.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 800, android.view.MotionEvent.ACTION_UP, bx, by, 0));
		Wait.until(() -> true);
	}

	@Test
	public void makesFoldersByDragAndDropThenOpensRenamesAndEmptiesThem() throws Exception {
		openShelf();
		GridView grid = (GridView) shelf.findViewById(R.id.book_grid);
		GridView folder = (GridView) shelf.findViewById(R.id.folder_book_grid);
		// Dropping EPUB onto SAMPLE creates "Nowy folder" holding both; dropping EXPIRED onto that
		// folder adds a third, leaving two items on the shelf.
		drag(EPUB, SAMPLE);
		drag(EXPIRED, "Nowy folder");
		assertEquals(2, grid.getAdapter().getCount());
		item("Nowy folder").performClick();
		assertTrue(shelf.findViewById(R.id.folder_view).isShown());
		assertEquals("Nowy folder", text(shelf, R.id.folder_name));
		assertEquals(3, folder.getAdapter().getCount());
		shelf.onBackPressed();
		item("Nowy folder").performLongClick();
		EditText name = (EditText) item("Nowy folder").findViewById(R.id.title_edit);
		name.setText("Lektury szkolne");
		// NEXT is sent before DONE, and the new name must still hold after both.
		name.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		item("Lektury szkolne").performClick();
		item(R.id.folder_book_grid, EXPIRED).performLongClick();
		Dialog before = ShadowDialog.getLatestDialog();
		item(R.id.folder_book_grid, EXPIRED).findViewById(R.id.delete).performClick();
		// Deleting EXPIRED, which is not downloaded, from inside the folder takes it out of the
		// folder rather than off the account: the folder keeps two and the shelf goes to three,
		// with EXPIRED back at top level.
		nextDialog(before);
		press(R.id.accept);
		assertEquals(2, folder.getAdapter().getCount());
		assertEquals("Lektury szkolne", text(shelf, R.id.folder_name));
		shelf.onBackPressed();
		shelf.onBackPressed();
		assertEquals(3, grid.getAdapter().getCount());
		item(EXPIRED);
	}

	@Test
	public void filtersByCategoryFromTheSwipeMenu() throws Exception {
		openShelf();
		View menu = shelf.findViewById(R.id.swipeableMenu);
		shelf.findViewById(R.id.button_menu).performClick();
		// 200 ms lets the menu's slide finish; translation 0 means fully open and below 0 means
		// closed again.
		Wait.idleFor(200);
		assertEquals(0f, menu.getTranslationX(), 0f);
		ListView categories = (ListView) shelf.findViewById(R.id.categories);
		shadowOf(categories).populateItems();
		// Three category rows; choosing row 1 ("Lektury") leaves only EPUB, marks the row with the
		// orange bar and closes the menu, and row 0 brings all four books back.
		assertEquals(3, categories.getCount());
		assertEquals("Lektury", ((TextView) categories.getChildAt(1).findViewById(R.id.name)).getText().toString());
		categories.performItemClick(categories.getChildAt(1), 1, 1);
		Wait.idleFor(200);
		assertTrue(menu.getTranslationX() < 0);
		GridView grid = (GridView) shelf.findViewById(R.id.book_grid);
		assertEquals(1, grid.getAdapter().getCount());
		item(EPUB);
		shadowOf(categories).populateItems();
		assertTrue(shown(categories.getChildAt(1), R.id.orange_bar));
		categories.performItemClick(categories.getChildAt(0), 0, 0);
		assertEquals(4, grid.getAdapter().getCount());
	}

	@Test
	public void switchesBetweenGridAndListWhenTheSettingIsOn() throws Exception {
		// The property enables the list button; the finally clears it so other tests see the grid
		// only.
		System.setProperty("enablelistview", "true");
		try {
			openShelf();
			shelf.findViewById(R.id.button_list).performClick();
			assertTrue(shelf.findViewById(R.id.book_list).isShown());
			assertFalse(shelf.findViewById(R.id.book_grid).isShown());
			// After a restart the list is still shown with its button selected, so the choice
			// outlives the shelf instance.
			reopen();
			follow();
			ListView list = (ListView) shelf.findViewById(R.id.book_list);
			assertTrue(list.isShown() && shelf.findViewById(R.id.button_list).isSelected());
			shadowOf(list).populateItems();
			assertEquals(SAMPLE, ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
			shelf.findViewById(R.id.button_grid).performClick();
			assertTrue(shelf.findViewById(R.id.book_grid).isShown());
			assertFalse(list.isShown());
		} finally {
			System.clearProperty("enablelistview");
		}
	}

	@Test
	public void marksANewerServerVersionAtTheNextDaysCheck() throws Exception {
		openShelf();
		// A copy is needed so there is a local content version to compare with the server's.
		download(SAMPLE);
		// A copy made before the publisher's current version (1.0.0, the first that counts).
		BookEntries entries = new BookEntries(app);
		entries.load("anna@mail.example");
		Bundle older = entries.findEntryByCode("MB0001").toBundle();
		// Version 0 is below the server's, so the book counts as outdated once a check runs.
		older.putLong("localBookContentVersion", 0L);
		entries.replaceEntry(new BookEntry(older));
		entries.save("anna@mail.example");
		// The next day: the last check was 25 hours ago.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putLong("LAST_SUCCESSFULL_UPDATE_TIME_KEY", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
		// The last check is 25 hours old, more than a day, so the pause and resume trigger a new
		// check; only SAMPLE, the outdated book, gets the new badge.
		controller.pause();
		controller.resume();
		Wait.until(() -> shown(item(SAMPLE), R.id.new_badge));
		assertFalse(shown(item(EPUB), R.id.new_badge));
	}

	@Test
	public void opensADownloadedBookAndRefusesOneWhoseChecksumChanged() throws Exception {
		openShelf();
		download(SAMPLE);
		item(SAMPLE).performClick();
		// Opening a downloaded book starts SplashActivity with the entry's local path in
		// assetsPathExtra and finishes the shelf.
		Intent reader = shadowOf(app).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(entry("MB0001").getLocalPath(), reader.getStringExtra(SplashActivity.assetsPathExtra));
		assertTrue(shelf.isFinishing());
		// Appending one byte changes the file, so its hash no longer matches; opening it must show
		// the checksum error and delete the file.
		Files.write(new File(PickedFolder.dir, "Books/MB0001.bin").toPath(), new byte[] {0}, StandardOpenOption.APPEND);
		reopen();
		follow();
		Dialog before = ShadowDialog.getLatestDialog();
		item(SAMPLE).performClick();
		assertEquals(shelf.getString(R.string.checksum_error_message), nextDialog(before));
		assertFalse(new File(PickedFolder.dir, "Books/MB0001.bin").exists());
	}

	@Test
	public void refusesAnExpiredBook() throws Exception {
		openShelf();
		download(EXPIRED);
		Dialog before = ShadowDialog.getLatestDialog();
		item(EXPIRED).performClick();
		// The expired book is refused with its message while the wait view is hidden; accepting
		// restarts the shelf with three books and no MB0002.bin left.
		assertEquals(shelf.getString(R.string.book_expired_message), nextDialog(before));
		assertFalse(shelf.findViewById(R.id.wait).isShown());
		press(R.id.accept);
		follow();
		assertEquals(3, ((GridView) shelf.findViewById(R.id.book_grid)).getAdapter().getCount());
		assertFalse(new File(PickedFolder.dir, "Books/MB0002.bin").exists());
	}

	@Test
	public void opensTheTutorialAndTheContactForm() throws Exception {
		openShelf();
		// Earlier started activities are cleared so each following getNextStartedActivity returns
		// the screen just opened by its button.
		shadowOf(app).clearNextStartedActivities();
		shelf.findViewById(R.id.button_tutorial_help).performClick();
		assertEquals(TutorialActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		shelf.findViewById(R.id.button_contact_form).performClick();
		assertEquals(ContactFormActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
