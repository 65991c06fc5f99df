/*
 * Covers the task screen's own controls: the optional menu, pinch zoom with one-finger panning,
 * and how a smaller display and a configuration change affect the zoom and the help panel. Three
 * system properties, set per test and cleared after each one, decide the menu. Gestures are sent
 * to the window, then checked through the content view's layout params and margins and the main
 * view's scroll.
 */
package pl.caltenex.ebooki.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import pl.caltenex.ebooki.Settings;
import pl.caltenex.ebooki.log.SendLogActivity;
import pl.caltenex.ebooki.Touch;
import pl.caltenex.ebooki.splash.R;
import pl.caltenex.ebooki.task.node.ButtonType;
import pl.caltenex.ebooki.task.node.TaskLayout;
import standin.StandIn;
import standin.Wait;

/** D5: the task menu, zoom and pan, and the relayout when the keyboard shows. */
@RunWith(RobolectricTestRunner.class)
public class TaskScreenTest {
	/**
	 * With all three set the menu has three rows; with none set the menu button is gone.
	 */
	private static final String[] MENU = {"enabletaskmenubutton", "saveview", "sendlogmenuoption"};

	@BeforeClass
	public static void servers() {
		StandIn.ensureStarted();
	}

	@After
	public void settingsOff() {
		// Cleared after each test, so a later test starts with the menu hidden.
		for (String s : MENU) System.clearProperty(s);
	}

	@Test
	public void menuHiddenByTheBuiltInSettings() throws Exception {
		NativeInteractionActivity task = TaskSession.task("t_blank").get();
		assertEquals(View.GONE, task.findViewById(R.id.menuButton).getVisibility());
	}

	private static void choose(NativeInteractionActivity task, int row) {
		// Opens the menu, taps the given row and expects the menu panel to close again.
		task.findViewById(R.id.menuButton).performClick();
		assertEquals(View.VISIBLE, task.findViewById(R.id.book_menu).getVisibility());
		ListView list = (ListView) task.findViewById(R.id.menu_list);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		assertEquals(View.GONE, task.findViewById(R.id.book_menu).getVisibility());
	}

	@Test
	public void menuOpensSettingsSavesThePageImageAndSendsTheLog() throws Exception {
		for (String s : MENU) System.setProperty(s, "true");
		NativeInteractionActivity task = TaskSession.task("t_blank").get();
		assertEquals(3, ((ListView) task.findViewById(R.id.menu_list)).getAdapter().getCount());
		choose(task, 0);
		// Row 0 starts Settings and row 2 starts SendLogActivity; row 1 saves the page image.
		assertEquals(Settings.class.getName(), shadowOf(task).getNextStartedActivity().getComponent().getClassName());
		choose(task, 2);
		assertEquals(SendLogActivity.class.getName(), shadowOf(task).getNextStartedActivity().getComponent().getClassName());
		choose(task, 1);
		ProgressDialog saving = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Focus is given to the progress dialog directly; the save then ends with the gallery
		// toast, and the dialog is dismissed.
		saving.onWindowFocusChanged(true);
		Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(task.getString(R.string.view_saved_in_gallery_confirmation_message), ShadowToast.getTextOfLatestToast());
		assertTrue(!saving.isShowing());
	}

	/** The task view is laid out at the size its zoom gives it. */
	private static void laidOut(View content) {
		// After a short idle for a layout pass, the measured size must match the size the zoom set
		// in the layout params.
		Wait.idleFor(100);
		assertEquals(content.getLayoutParams().width, content.getWidth());
		assertEquals(content.getLayoutParams().height, content.getHeight());
	}

	@Test
	public void pinchZoomsAndAFingerPans() throws Exception {
		NativeInteractionActivity task = TaskSession.task("t_blank").get();
		View content = TaskLayout.getCurrent().getRoot().getView();
		View main = task.findViewById(R.id.mainView);
		View screen = task.getWindow().getDecorView();
		float x = screen.getWidth() / 2f, y = screen.getHeight() / 2f;
		int width = content.getLayoutParams().width;
		new Touch(screen).pinch(x, y, 40, 200);
		Wait.idleFor(100);
		assertTrue(content.getLayoutParams().width > width);
		laidOut(content);
		int scrolled = main.getScrollY();
		// Six swipes, each moving the finger 120 px left and 200 px up, pan the zoomed content,
		// and the vertical scroll must grow.
		for (int i = 0; i < 6; i++) TaskSession.swipe(task, x + 60, y + 100, x - 60, y - 100);
		assertTrue(main.getScrollY() > scrolled);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
		// Panning stops at the right edge: leftMargin plus width minus scrollX equals the screen
		// width, within 1 px.
		assertEquals(screen.getWidth(), lp.leftMargin + lp.width - main.getScrollX(), 1);
		for (int i = 0; i < 8; i++) new Touch(screen).pinch(x, y, 40, 240);
		// Eight more widening pinches stop at three times the first width, within 2 px; for
		// example, a 400 px task would stop at 1200.
		assertEquals(3 * width, content.getLayoutParams().width, 2);
		laidOut(content);
		for (int i = 0; i < 6; i++) new Touch(screen).pinch(x, y, 300, 180);
		// Six narrowing pinches return exactly to the first width and go no smaller.
		assertEquals(width, content.getLayoutParams().width);
		laidOut(content);
	}

	/** The keyboard takes the bottom of the screen (or gives it back), as the window sees it. */
	private static void keyboard(View root, int height) {
		// Shrinks the default display by the keyboard's height and asks for a new layout; a height
		// of 0 gives back the full height.
		ShadowDisplay display = Shadow.extract(ShadowDisplay.getDefaultDisplay());
		display.setHeight(root.getHeight() - height);
		root.requestLayout();
		Wait.idleFor(100);
	}

	@Test
	public void theKeyboardKeepsTheZoomAndClosesTheHelpPanel() throws Exception {
		ActivityController<NativeInteractionActivity> c = TaskSession.task("t_help");
		NativeInteractionActivity task = c.get();
		View content = TaskLayout.getCurrent().getRoot().getView();
		View main = task.findViewById(R.id.mainView), root = task.getWindow().getDecorView();
		int width = content.getLayoutParams().width;
		new Touch(root).pinch(root.getWidth() / 2f, root.getHeight() / 2f, 40, 200);
		int zoomed = content.getLayoutParams().width;
		assertTrue(zoomed > width);
		TaskSession.press(ButtonType.dialog);
		View help = TaskSession.node("info").getView();
		assertEquals(View.VISIBLE, help.getVisibility());
		assertEquals(main, help.getParent());
		keyboard(root, 250);
		assertEquals(zoomed, content.getLayoutParams().width);
		// The keyboard keeps the zoomed width but takes the help panel out of the main view.
		assertEquals(null, help.getParent());
		keyboard(root, 0);
		assertEquals(zoomed, content.getLayoutParams().width);
		c.configurationChange();
		// A configuration change, unlike the keyboard, brings the width back to the unzoomed one.
		assertEquals(width, content.getLayoutParams().width);
	}
}
