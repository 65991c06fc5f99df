package pl.caltenex.ebooki.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.TreeSet;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import pl.caltenex.ebooki.TutorialActivity;
import pl.caltenex.ebooki.services.BooksDownloadingService;
import pl.caltenex.ebooki.splash.R;
import pl.caltenex.ebooki.splash.TermsActivity;
import standin.Wait;

/** Test support: the program's launcher, the screen it opens next, and what a dialog shows. */
final class Run {
	private Run() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The launcher activity, built from the manifest's launcher intent. */
	static TermsActivity launch() {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return Robolectric.buildActivity(TermsActivity.class, launch).setup().get();
	}

	/** The screen the given one started, built from the intent it gave. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// The host binds the shelf to the download service.
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), BooksDownloadingService.class),
				Robolectric.buildService(BooksDownloadingService.class).create().get().onBind(null));
		T screen = Robolectric.buildActivity(cls, intent).setup().get();
		// A new install's first shelf opens the tutorial over itself; the user skips it.
		Intent over = shadowOf(app()).peekNextStartedActivity();
		if (over != null && over.getComponent().getClassName().equals(TutorialActivity.class.getName())) shadowOf(app()).getNextStartedActivity();
		return screen;
	}

	/** Start, tap the splash, accept the terms if shown: the login screen. */
	static NewLoginActivity loginScreen() {
		TermsActivity terms = launch();
		terms.findViewById(R.id.splashImageView).performClick();
		if (shadowOf(terms).peekNextStartedActivity() == null) terms.findViewById(R.id.acceptButton).performClick();
		return next(terms, NewLoginActivity.class);
	}

	/** The titles the shelf's grid shows, sorted. */
	static String shelfTitles(Activity shelf) {
		GridView grid = (GridView) shelf.findViewById(R.id.book_grid);
		shadowOf(grid).populateItems();
		TreeSet<String> titles = new TreeSet<String>();
		for (int i = 0; i < grid.getChildCount(); i++) titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText().toString());
		return titles.toString();
	}

	/** The shelf's log-out, confirmed: the screen it opens. */
	static NewLoginActivity logOut(Activity shelf) {
		shelf.findViewById(R.id.logout_item).performClick();
		Wait.until(() -> dialogMessage() != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.accept).performClick();
		return next(shelf, NewLoginActivity.class);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Waits for a dialog showing the message and returns the dialog. */
	static Dialog dialog(final String message) {
		Wait.until(() -> message.equals(dialogMessage()));
		return ShadowDialog.getLatestDialog();
	}

	static String dialogMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing()) return null;
		TextView t = (TextView) d.findViewById(R.id.dialog_message);
		if (t == null) t = (TextView) d.findViewById(android.R.id.message);
		return t == null ? null : t.getText().toString();
	}

	static void offline() {
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE));
		network.setActiveNetworkInfo(null);
		network.setDefaultNetworkActive(false);
	}
}
