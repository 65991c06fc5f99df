/*
 * Checks one task per exercise kind. Each task is opened through TaskSession, answered through its
 * views, judged by the check button and read back as "ok", "bad" or "" from a result mark's
 * background. Where a test answers twice, restart clears the first answer before the second, so
 * both verdicts come from the same task screen.
 */
package pl.caltenex.ebooki.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pl.caltenex.ebooki.task.TaskSession.field;
import static pl.caltenex.ebooki.task.TaskSession.mark;
import static pl.caltenex.ebooki.task.TaskSession.press;
import static pl.caltenex.ebooki.task.TaskSession.view;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import pl.caltenex.ebooki.task.node.ButtonType;
import standin.StandIn;

/** D2: the exercise kinds a user answers by typing, ticking or choosing, each right and wrong. */
@RunWith(RobolectricTestRunner.class)
public class ChoiceTasksTest {
	@BeforeClass
	public static void servers() {
		StandIn.ensureStarted();
	}

	@Test
	public void blank() throws Exception {
		TaskSession.task("t_blank");
		// Kot. is marked right for b1, whose hint shows kot, so a capital letter and a final full
		// stop do not fail the blank; kot in b2 is wrong.
		field("b1").setText("Kot.");
		field("b2").setText("kot");
		press(ButtonType.check);
		assertEquals("ok", mark("ok1"));
		assertEquals("bad", mark("ok2"));
	}

	@Test
	public void checkbox() throws Exception {
		TaskSession.task("t_checkbox");
		view("c1").performClick();
		press(ButtonType.check);
		assertEquals("bad", mark("okc"));
		press(ButtonType.restart);
		// Ticking c1 alone is wrong; c1 together with c3 is right.
		view("c1").performClick();
		view("c3").performClick();
		press(ButtonType.check);
		assertEquals("ok", mark("okc"));
	}

	@Test
	public void radio() throws Exception {
		TaskSession.task("t_radio");
		view("r1").performClick();
		press(ButtonType.check);
		assertEquals("bad", mark("okr"));
		press(ButtonType.restart);
		// Clicking r2 after r1 checks as right, so the later choice is the one that counts.
		view("r1").performClick();
		view("r2").performClick();
		press(ButtonType.check);
		assertEquals("ok", mark("okr"));
	}

	@Test
	public void hit() throws Exception {
		TaskSession.task("t_hit");
		view("h1").performClick();
		view("h2").performClick();
		view("h3").performClick();
		// Before check, the clicked items look different: h1 shows no colour and h2 has a bitmap
		// background.
		assertEquals("", TaskSession.colourOf(view("h1").getBackground()));
		assertTrue(view("h2").getBackground() instanceof BitmapDrawable);
		press(ButtonType.check);
		assertEquals("bad", mark("okh1"));
		assertEquals("ok", mark("okh2"));
	}

	@Test
	public void dropList() throws Exception {
		TaskSession.task("t_droplist");
		((ViewGroup) view("d1")).getChildAt(0).performClick();
		// Tapping a drop list's first child opens a dialog, and item 1 is picked in both lists;
		// that is right for d1 and wrong for d2.
		AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
		list.getListView().performItemClick(null, 1, 1);
		((ViewGroup) view("d2")).getChildAt(0).performClick();
		list = (AlertDialog) ShadowDialog.getLatestDialog();
		list.getListView().performItemClick(null, 1, 1);
		assertEquals("Woda", ((TextView) ((ViewGroup) view("d1")).getChildAt(0)).getText().toString());
		press(ButtonType.check);
		assertEquals("ok", mark("okd1"));
		assertEquals("bad", mark("okd2"));
	}

	@Test
	public void hitArea() throws Exception {
		TaskSession.task("t_hitarea");
		view("ha1").performClick();
		view("ha2").performClick();
		press(ButtonType.check);
		assertEquals("ok", TaskSession.colourOf(view("ha1").getBackground()));
		assertEquals("", TaskSession.colourOf(view("ha2").getBackground()));
		// Clicking a hit area again after check leaves its ok colour in place.
		view("ha1").performClick();
		assertEquals("ok", TaskSession.colourOf(view("ha1").getBackground()));
	}
}
