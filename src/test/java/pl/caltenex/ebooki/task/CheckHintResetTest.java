/*
 * Drives the task screen's help, single-help and restart buttons through TaskSession, which opens
 * the book and one task and finds nodes by id. Each test presses a button and reads back the
 * fields, the check button's visibility, the result marks or the centre pixel of a picture's
 * background. It then presses again to show what the toggle or the reset restores.
 */
package pl.caltenex.ebooki.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static pl.caltenex.ebooki.task.TaskSession.button;
import static pl.caltenex.ebooki.task.TaskSession.field;
import static pl.caltenex.ebooki.task.TaskSession.mark;
import static pl.caltenex.ebooki.task.TaskSession.press;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.caltenex.ebooki.task.node.ButtonType;
import pl.caltenex.ebooki.task.node.Node2;
import pl.caltenex.ebooki.task.node.TaskLayout;
import standin.StandIn;

/** D3: hints for the whole task and for one item, and reset. */
@RunWith(RobolectricTestRunner.class)
public class CheckHintResetTest {
	@BeforeClass
	public static void servers() {
		StandIn.ensureStarted();
	}

	@Test
	public void wholeTaskHintShowsTheAnswersInPlaceOfTheUsersAndHidesCheck() throws Exception {
		TaskSession.task("t_blank");
		field("b1").setText("pies");
		press(ButtonType.help);
		assertEquals("kot", field("b1").getText().toString());
		assertEquals("dom", field("b3").getText().toString());
		assertEquals(View.INVISIBLE, button(ButtonType.check).getVisibility());
		// A second press brings back what was typed: pies in b1, nothing in b3, and check shows
		// again.
		press(ButtonType.help);
		assertEquals("pies", field("b1").getText().toString());
		assertEquals("", field("b3").getText().toString());
		assertEquals(View.VISIBLE, button(ButtonType.check).getVisibility());
	}

	/**
	 * Reads the pixel at the centre of the view's background bitmap; a background that is not a
	 * BitmapDrawable fails the cast.
	 */
	private static int colour(View image) {
		Bitmap b = ((BitmapDrawable) image.getBackground()).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	@Test
	public void singleItemHintShowsItsPictureAndAnswerUntilPressedAgain() throws Exception {
		TaskSession.task("t_help");
		View picture = TaskSession.node("hb1").getView();
		int plain = colour(picture);
		press(ButtonType.single_help);
		assertNotEquals(plain, colour(picture));
		// The field is found by position, as the first child of the view of the root's sixth node,
		// so reordering t_help's nodes changes which field is read.
		assertEquals("kot", ((EditText) ((ViewGroup) ((Node2) TaskLayout.getCurrent().getRoot().getChildren().get(5)).getView()).getChildAt(0)).getText().toString());
		press(ButtonType.single_help);
		assertEquals(plain, colour(picture));
	}

	@Test
	public void resetClearsAnswersAndMarks() throws Exception {
		TaskSession.task("t_blank");
		field("b1").setText("kot");
		field("b2").setText("kot");
		press(ButtonType.check);
		assertEquals("ok", mark("ok1"));
		press(ButtonType.restart);
		assertEquals("", mark("ok1"));
		assertEquals("", mark("ok2"));
		assertEquals("", field("b1").getText().toString());
		field("b2").setText("pies");
		press(ButtonType.check);
		assertEquals("ok", mark("ok2"));
	}
}
