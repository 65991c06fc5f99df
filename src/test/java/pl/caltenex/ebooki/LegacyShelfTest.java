/*
 * Drives the book shelf activity end to end under Robolectric: it puts the shelf on SD-card
 * storage, refreshes the book list after signing in, downloads one book, opens it and deletes it.
 * The shelf restarts itself after each of these steps. follow() waits for the restart intent,
 * rebuilds the activity and stores it in the shared shelf field. row() searches whichever shelf
 * that field holds, so follow() must run before row() after every restart. signIn() and yes()
 * answer dialogs strictly in the order the shelf shows them.
 */
package pl.caltenex.ebooki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.net.Authenticator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import pl.caltenex.ebooki.splash.R;
import standin.StandIn;
import standin.Wait;

/** The older shelf (B14), started by the host, against the stand-in's list over TLS. */
@RunWith(RobolectricTestRunner.class)
public class LegacyShelfTest {
	static {
		// Runs in a static initializer so the servers are up before any activity is built,
		// whichever test method runs first.
		StandIn.ensureStarted();
	}

	final Application app = RuntimeEnvironment.getApplication();
	BookShelfActivity shelf;

	/** Waits for the shelf to restart itself and builds the new one. */
	BookShelfActivity follow() {
		// A one-element array lets the lambda keep the intent it polled, because a local captured
		// by a lambda must be effectively final.
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the polled value has to be
		// stored rather than asked for a second time.
		Wait.until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(BookShelfActivity.class.getName(), next[0].getComponent().getClassName());
		// Also replaces the shelf field, so later row() and findViewById calls work on the
		// restarted activity.
		return shelf = Robolectric.buildActivity(BookShelfActivity.class, next[0]).setup().get();
	}

	/**
	 * Expects every child of the list layout to be a BookShelfItemView, since any other view fails
	 * the cast. The title must match exactly, or an AssertionError is thrown.
	 */
	BookShelfItemView row(String title) {
		ViewGroup rows = (ViewGroup) shelf.findViewById(R.id.linearLayout);
		for (int i = 0; i < rows.getChildCount(); i++) {
			BookShelfItemView row = (BookShelfItemView) rows.getChildAt(i);
			if (title.equals(((TextView) row.findViewById(R.id.titleTextView)).getText().toString())) return row;
		}
		throw new AssertionError("no row " + title);
	}

	/** Answers "Yes" to the Wi-Fi warning, then types the stand-in's credentials and confirms. */
	static void signIn() {
		yes();
		// The credentials dialog is found as the latest dialog, so this read must come right after
		// the Wi-Fi "Yes" has opened it.
		Dialog credentials = ShadowDialog.getLatestDialog();
		((EditText) credentials.findViewById(R.id.usernameEditText)).setText("anna@mail.example");
		((EditText) credentials.findViewById(R.id.passwordEditText)).setText("anna1234");
		credentials.findViewById(R.id.updateButton).performClick();
	}

	/** Presses the positive button of the latest alert (not a progress bar) once it shows. */
	static void yes() {
		// A ProgressDialog is also an AlertDialog and can be the latest alert while a request
		// runs, so it is skipped until a real question is showing.
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.until(() -> true);
	}

	@Test
	public void refreshesTheListThenDownloadsOpensAndDeletesABook() {
		// A device with its shared storage mounted; the shelf starts on the SD card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shelf = Robolectric.buildActivity(BookShelfActivity.class).setup().get();
		View storage = shelf.findViewById(R.id.sdcardButton);
		// A background built from the phone drawable means the shelf uses internal storage.
		// Clicking switches storage and restarts the shelf, so the button is looked up again on
		// the new instance.
		if (shadowOf(storage.getBackground()).getCreatedFromResId() == R.drawable.phone_button_states) {
			storage.performClick();
			storage = follow().findViewById(R.id.sdcardButton);
		}
		assertEquals(R.drawable.sdcard_button_states, shadowOf(storage.getBackground()).getCreatedFromResId());

		shelf.findViewById(R.id.refreshButton).performClick();
		// Refreshing asks the Wi-Fi question and then for credentials. The shelf restarts once the
		// list has arrived.
		signIn();
		follow();
		// Once the list is in, no other server gets the credentials.
		assertNull(Authenticator.requestPasswordAuthentication("other.example", null, 443, "https", "standin", "basic"));
		// Exactly two rows are expected from the list served to this account.
		assertEquals(2, ((ViewGroup) shelf.findViewById(R.id.linearLayout)).getChildCount());
		BookShelfItemView sample = row("Przykładowa książka");
		assertTrue(sample.findViewById(R.id.downloadButton).isShown());

		sample.findViewById(R.id.downloadButton).performClick();
		// A download asks for sign-in again, then needs one more confirmation before the shelf
		// restarts.
		signIn();
		yes();
		follow();
		// The downloaded package lands in the app's files directory, named after the book's
		// product code with a .bin suffix.
		File book = new File(app.getFilesDir(), "pl.standin.sample.bin");
		assertTrue(book.exists());
		// The row is fetched again because follow() replaced the shelf and its views.
		sample = row("Przykładowa książka");
		assertFalse(sample.findViewById(R.id.downloadButton).isShown());

		// Tapping a downloaded row starts the splash screen and passes the package file's absolute
		// path as its assets path extra.
		sample.performClick();
		Intent reader = shadowOf(app).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(book.getAbsolutePath(), reader.getStringExtra(SplashActivity.assetsPathExtra));

		// A fresh shelf is built directly, because the reader intent above is never followed.
		shelf = Robolectric.buildActivity(BookShelfActivity.class).setup().get();
		row("Przykładowa książka").findViewById(R.id.deleteButton).performClick();
		// Deleting asks two questions, each answered with "Yes", before the shelf restarts.
		yes();
		yes();
		follow();
		assertFalse(book.exists());
		assertTrue(row("Przykładowa książka").findViewById(R.id.downloadButton).isShown());
	}
}
