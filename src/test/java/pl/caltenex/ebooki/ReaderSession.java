package pl.caltenex.ebooki;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import pl.caltenex.ebooki.api.LoginRequest;
import pl.caltenex.ebooki.api.WebServiceCallback;
import pl.caltenex.ebooki.splash.R;
import standin.Books;
import standin.Wait;

/**
 * Test support for the reader: the log-in state and the intent the shelf leaves when it opens a
 * downloaded book, and following the screens the app starts.
 */
public final class ReaderSession {
	public static final String ANNA = "anna@mail.example";
	public static final String ANNA_MB0001 = "A1B2C3D4E5F6G7H8";

	private ReaderSession() {
	}

	/** Logs in with the auth stand-in through LoginRequest, as the login screen does. */
	public static void logIn(String login, String password) {
		final Context ctx = RuntimeEnvironment.getApplication();
		final Object[] result = new Object[1];
		new LoginRequest(ctx, new WebServiceCallback() {
			public void onResult(Object obj, Object tag) {
				result[0] = obj;
			}

			public void onProgress(long written, long total) {
			}

			public void onFailure(String message, Object tag, long errorCode) {
				result[0] = new AssertionError(message);
			}

			public void onComplete(Object tag) {
			}
		}, "udid-reader-test", login, password).startIfOnline(ctx);
		Wait.until(() -> result[0] != null);
		if (result[0] instanceof AssertionError) throw (AssertionError) result[0];
		ProductionBookShelfActivity.setClientLogin(ctx, login);
	}

	/** Starts SplashActivity with the downloaded book as the shelf's openBook does. */
	public static SplashActivity open(String productCode, String authCode) throws Exception {
		return open(Books.packed(productCode, booksDir()), productCode, authCode);
	}

	/** The folder the test's book files go to. */
	static File booksDir() {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "books");
	}

	/** Starts SplashActivity with the given book file as the shelf's openBook does. */
	static SplashActivity open(File bin, String productCode, String authCode) {
		Context ctx = RuntimeEnvironment.getApplication();
		SplashActivity.defaultColor = productCode;
		SplashActivity.placeholder = authCode;
		Intent intent = new Intent(ctx, SplashActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(SplashActivity.assetsPathExtra, bin.getPath());
		return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
	}

	/** Anna logs in and opens MB0001; page selection once the loading image has gone. */
	static PageSelectionActivity pageSelection() throws Exception {
		logIn(ANNA, "anna1234");
		SplashActivity splash = open("MB0001", ANNA_MB0001);
		Wait.until(splash::isFinishing);
		return next(splash, PageSelectionActivity.class);
	}

	/** The thumbnail strip of page selection. */
	public static Gallery gallery(PageSelectionActivity selection) {
		return (Gallery) ((ViewGroup) selection.findViewById(R.id.galleryTopContainer)).getChildAt(0);
	}

	/** From page selection, the reader opened by a tap on the thumbnail of page (1..5). */
	public static MBookActivity read(int page) throws Exception {
		PageSelectionActivity selection = pageSelection();
		Gallery gallery = gallery(selection);
		gallery.performItemClick(gallery.getAdapter().getView(page - 1, null, gallery), page - 1, page - 1);
		return next(selection, MBookActivity.class);
	}

	/** Opens the book menu with its button and taps the row of the given menu id. */
	static void menu(MBookActivity reader, int itemId) {
		reader.findViewById(R.id.menuButton).performClick();
		ListView list = (ListView) reader.findViewById(R.id.menu_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (row instanceof MenuItem2 && ((MenuItem2) row).itemId == itemId) {
				shadowOf(list).performItemClick(i);
				return;
			}
		}
		throw new AssertionError("no such row in the book menu");
	}

	/**
	 * Taps the middle of a frame of the interactions XML (x, y, width, height in the page's frame
	 * space) on the left or right page of the spread, where the reader draws it.
	 */
	static void tapFrame(BookView view, boolean rightPage, int x, int y, int width, int height) {
		Touch finger = new Touch(view);
		float k = view.zoom * view.interactionFactor;
		float left = view.offsetX + (rightPage ? DisplayConfig.maxWidth * view.zoom / 2 : 0);
		finger.tap(left + (x + width / 2f) * k, view.offsetY + (y + height / 2f) * k);
	}

	/** The screen that from has started, which must be of the given type, created and shown. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
