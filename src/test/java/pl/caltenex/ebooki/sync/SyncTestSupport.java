package pl.caltenex.ebooki.sync;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.box.androidlib.activities.BoxAuthentication;
import com.dropbox.client2.android.AuthActivity;

import pl.caltenex.ebooki.MBookActivity;
import pl.caltenex.ebooki.PageSelectionActivity;
import pl.caltenex.ebooki.ReaderSession;
import pl.caltenex.ebooki.SplashActivity;
import pl.caltenex.ebooki.splash.R;
import pl.caltenex.ebooki.task.NativeInteractionActivity;
import standin.Wait;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the task-state sync jobs: a sync setting on for a test, the reader opened at the
 * tasks' page (through ReaderSession), answer and read back the blank task, pick from the reader's
 * "Synchronize task state" menu, and clear the app's data as a reinstall would.
 */
final class SyncTestSupport {
	static final String TASK = "tasks/t_blank.xml";

	private SyncTestSupport() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The named setting on for a test, with the cloud storage in this new folder; both cleared after. */
	static final class Setting extends TemporaryFolder {
		private final String name;

		Setting(String name) {
			this.name = name;
		}

		@Override
		protected void before() throws Throwable {
			super.before();
			System.setProperty(name, "true");
			System.setProperty("cloudstoragedir", getRoot().getPath());
		}

		@Override
		protected void after() {
			System.clearProperty(name);
			System.clearProperty("cloudstoragedir");
			super.after();
		}
	}

	/** Opens the sample book as the shelf does, and the reader at the tasks' page from page selection. */
	static ActivityController<MBookActivity> openReader() throws Exception {
		SplashActivity splash = ReaderSession.open("MB0001", ReaderSession.ANNA_MB0001);
		Wait.until(splash::isFinishing);
		PageSelectionActivity selection = ReaderSession.next(splash, PageSelectionActivity.class);
		Gallery gallery = ReaderSession.gallery(selection);
		gallery.performItemClick(gallery.getAdapter().getView(4, null, gallery), 4, 4);
		return Robolectric.buildActivity(MBookActivity.class, shadowOf(selection).getNextStartedActivity()).setup();
	}

	/** Opens the blank task, types the answers into its fields, and gives back what they show; closing saves. */
	static String blankTask(String... answers) {
		NativeInteractionActivity.tasks = new Vector(Arrays.asList(TASK));
		NativeInteractionActivity.currentTaskIndex = 0;
		ActivityController<NativeInteractionActivity> task = Robolectric.buildActivity(NativeInteractionActivity.class).setup();
		List<EditText> fields = new ArrayList<EditText>();
		collect(task.get().getWindow().getDecorView(), fields);
		String text = "";
		for (int i = 0; i < fields.size(); i++) {
			if (i < answers.length) fields.get(i).setText(answers[i]);
			text += (i > 0 ? "," : "") + fields.get(i).getText();
		}
		task.pause().stop().destroy();
		return text;
	}

	private static void collect(View v, List<EditText> out) {
		if (v instanceof EditText) out.add((EditText) v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** The blank task's own state file, as the task saved it. */
	static String blankTaskFile() throws Exception {
		File dir = app().getFilesDir();
		for (String name : dir.list()) {
			if (name.contains("tblank") && name.endsWith(".bin.state")) return new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8");
		}
		return null;
	}

	/** "Synchronize task state" from the reader's options menu, then the given row of its list. */
	static void synchronize(MBookActivity reader, int row) {
		shadowOf(reader).clickMenuItem(R.id.menuItemSynchronizeTaskState);
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(list).clickOnItem(row);
	}

	/** The Dropbox row of the sync list; the reader comes back from Dropbox's sign-in screen. */
	static void dropbox(ActivityController<MBookActivity> reader) {
		synchronize(reader.get(), 0);
		reader.pause();
		Robolectric.buildActivity(AuthActivity.class, shadowOf(reader.get()).getNextStartedActivity()).setup();
		reader.resume();
	}

	/** The Box row of the sync list (the first when Dropbox is off); Box's sign-in screen hands its result back. */
	static void box(MBookActivity reader) {
		synchronize(reader, 0);
		Intent signIn = shadowOf(reader).getNextStartedActivityForResult().intent;
		BoxAuthentication auth = Robolectric.buildActivity(BoxAuthentication.class, signIn).setup().get();
		shadowOf(reader).receiveResult(signIn, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
	}

	/** Waits for a toast with the given text. */
	static void waitForToast(String text) {
		Wait.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** What a reinstall leaves: no files, preferences or databases (the cloud folder and server stay). */
	static void clearAppData() {
		Context c = app();
		File prefs = new File(c.getDataDir(), "shared_prefs");
		String[] names = prefs.list();
		for (int i = 0; names != null && i < names.length; i++) {
			c.getSharedPreferences(names[i].replace(".xml", ""), 0).edit().clear().commit();
		}
		c.getSharedPreferences(c.getPackageName() + "_preferences", 0).edit().clear().commit();
		c.getSharedPreferences("prefs", 0).edit().clear().commit();
		for (String db : c.databaseList()) c.deleteDatabase(db);
		delete(c.getFilesDir());
		ShadowToast.reset();
	}

	private static void delete(File dir) {
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isDirectory()) delete(files[i]);
			files[i].delete();
		}
	}
}
