/*
 * Robolectric tests that answer tasks in NativeInteractionActivity, destroy the activity, and
 * start it again to see which answers come back. A second kind of test reads the time, reset and
 * solved counters from TaskLayout.buildResultsXml. Each test opens the book through TaskSession
 * and then finds views by id. It drives the buttons with press and moves on with next, so which
 * task is on screen depends on how many times next has been called.
 */
package pl.caltenex.ebooki.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pl.caltenex.ebooki.task.TaskSession.drag;
import static pl.caltenex.ebooki.task.TaskSession.field;
import static pl.caltenex.ebooki.task.TaskSession.mark;
import static pl.caltenex.ebooki.task.TaskSession.press;
import static pl.caltenex.ebooki.task.TaskSession.view;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Vector;

import pl.caltenex.ebooki.PageSelectionActivity;
import pl.caltenex.ebooki.SplashActivity;
import pl.caltenex.ebooki.StringPair;
import pl.caltenex.ebooki.splash.R;
import pl.caltenex.ebooki.sync.SelectedPage;
import pl.caltenex.ebooki.task.node.CheckboxNode;
import pl.caltenex.ebooki.task.node.RadioNode;
import pl.caltenex.ebooki.task.node.TaskLayout;
import pl.caltenex.ebooki.task.node.ButtonType;
import pl.caltenex.ebooki.task.node.HotAreaNode;
import pl.caltenex.ebooki.task.node.SourcePointNode;
import standin.StandIn;
import standin.Wait;

/** D4: the answers saved on leaving and restored on return; the time and reset counters in the results XML. */
@RunWith(RobolectricTestRunner.class)
public class TaskStateTest {
	@BeforeClass
	public static void servers() {
		StandIn.ensureStarted();
	}

	/**
	 * The view must be a ViewGroup whose first child is a TextView; any other layout throws
	 * ClassCastException.
	 */
	private static String text(String id) {
		return ((TextView) ((ViewGroup) view(id)).getChildAt(0)).getText().toString();
	}

	/**
	 * After the click, this idles the main looper for 100 ms of app time, so the posted task
	 * switch finishes before the next view lookup.
	 */
	private static void next(ActivityController<NativeInteractionActivity> c) {
		c.get().findViewById(R.id.nextTaskView).performClick();
		Wait.idleFor(100);
	}

	@Test
	public void answersComeBackAfterLeavingAndReopening() throws Exception {
		TaskSession.openBook();
		ActivityController<NativeInteractionActivity> c = TaskSession.start(0, TaskSession.PAGE5);
		field("b1").setText("kot");
		press(ButtonType.check);
		next(c);
		view("c1").performClick();
		next(c);
		view("r2").performClick();
		press(ButtonType.check);
		next(c);
		view("h2").performClick();
		next(c);
		((ViewGroup) view("d1")).getChildAt(0).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		next(c);
		drag(view("s1"), view("ha1"), .5, .5);
		next(c);
		drag(view("p1"), view("p3"), .5, .5);
		next(c);
		field("f2").setText("O");
		press(ButtonType.help);
		next(c);
		view("ha1").performClick();
		// Runs the whole leave lifecycle, so the start below builds a new activity and can only
		// see answers that were kept across it.
		c.pause().stop().destroy();

		c = TaskSession.start(0, TaskSession.PAGE5);
		assertEquals("kot", text("b1"));
		assertEquals("ok", mark("ok1"));
		next(c);
		// Check was not pressed on this task, so its mark okc stays empty even though the click on
		// c1 comes back.
		assertTrue(view("c1").getBackground() instanceof BitmapDrawable);
		assertEquals("", mark("okc"));
		next(c);
		// Here r2 was followed by Check before leaving, so the mark comes back as "ok".
		assertEquals("ok", mark("okr"));
		next(c);
		assertTrue(view("h2").getBackground() instanceof BitmapDrawable);
		next(c);
		// "Woda" is the entry at position 1 of the dialog list picked before leaving.
		assertEquals("Woda", text("d1"));
		next(c);
		// Exactly one sprite, from the single drag of s1 onto ha1.
		assertEquals(1, ((HotAreaNode) TaskSession.node("ha1")).getSprites().size());
		next(c);
		assertEquals(1, ((SourcePointNode) TaskSession.node("p1")).getSourceDestinations().size());
		next(c);
		assertEquals("R", text("f5"));
		// After help is pressed, f2 must still hold the "O" typed before leaving and f4 must stay
		// empty.
		press(ButtonType.help);
		assertEquals("O", text("f2"));
		assertEquals("", text("f4"));
		next(c);
		// The ARGB value has alpha 0x80 and RGB FFEB3B; ha1 was clicked just before leaving.
		assertEquals(0x80FFEB3B, ((ColorDrawable) view("ha1").getBackground()).getColor());
	}

	@Test
	public void hintedChoicesGiveBackTheUsersPicksAfterReopening() throws Exception {
		TaskSession.openBook();
		for (String[] pick : new String[][] {{"t_checkbox", "c2"}, {"t_radio", "r1"}}) {
			ActivityController<NativeInteractionActivity> c = TaskSession.start(0, "tasks/" + pick[0] + ".xml");
			view(pick[1]).performClick();
			press(ButtonType.help);
			c.pause().stop().destroy();
			TaskSession.start(0, "tasks/" + pick[0] + ".xml");
			press(ButtonType.help);
			Object node = TaskSession.node(pick[1]);
			// The message names the failing id; a node that is neither type throws
			// ClassCastException.
			assertTrue(pick[1], node instanceof CheckboxNode ? ((CheckboxNode) node).isSelected() : ((RadioNode) node).isSelected());
		}
	}

	@Test
	public void timeResetsAndSolvedGoIntoTheResultsXml() throws Exception {
		TaskSession.openBook();
		ActivityController<NativeInteractionActivity> c = TaskSession.start(0, "tasks/t_blank.xml");
		press(ButtonType.restart);
		for (String[] answer : new String[][] {{"b1", "kot"}, {"b2", "pies"}, {"b3", "dom"}}) {
			field(answer[0]).setText(answer[1]);
		}
		press(ButtonType.check);
		// Real time passes so that timeSpent is at least 1; the pattern allows only one digit, 1
		// to 9.
		Thread.sleep(1100);
		c.pause().stop().destroy();
		TaskSession.start(0, "tasks/t_radio.xml").pause().stop().destroy();

		Vector<SelectedPage> pages = new Vector<SelectedPage>();
		// Each pair is turned around: second becomes the first argument of SelectedPage.
		for (Object game : PageSelectionActivity.loadGames()) {
			pages.add(new SelectedPage(((StringPair) game).second, ((StringPair) game).first));
		}
		String xml = TaskLayout.buildResultsXml(c.get(), SplashActivity.getConfig("packageId"), pages);
		// matches needs the whole string, hence the leading and trailing .*. Because . does not
		// match line breaks, this passes only for XML on one line.
		assertTrue(xml, xml.matches(".*<task title=\"Luki\" id=\"tblank\" timeSpent=\"[1-9]\" resetCount=\"1\" correct=\"1\"/>.*"));
		assertTrue(xml, xml.contains("<task title=\"Jedna odpowiedź\" id=\"tradio\" timeSpent=\"0\" resetCount=\"0\" correct=\"0\"/>"));
	}
}
