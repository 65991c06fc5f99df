/*
 * Checks the drag-and-drop tasks and the crossword. TaskSession.drag drops from a view's centre at
 * a fractional point of the target, then idles three seconds. Each test gives a wrong answer,
 * checks, restarts and gives the right one.
 */
package pl.caltenex.ebooki.task;

import static org.junit.Assert.assertEquals;
import static pl.caltenex.ebooki.task.TaskSession.drag;
import static pl.caltenex.ebooki.task.TaskSession.field;
import static pl.caltenex.ebooki.task.TaskSession.mark;
import static pl.caltenex.ebooki.task.TaskSession.press;
import static pl.caltenex.ebooki.task.TaskSession.view;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.caltenex.ebooki.task.node.ButtonType;
import standin.StandIn;

/** D2: sprites dragged onto hot areas, point-to-point lines and the crossword, right and wrong. */
@RunWith(RobolectricTestRunner.class)
public class DragTasksTest {
	@BeforeClass
	public static void servers() {
		StandIn.ensureStarted();
	}

	@Test
	public void spritesOntoHotAreasAnyOrderAndInOrder() throws Exception {
		TaskSession.task("t_sprites");
		drag(view("s2"), view("ha1"), .5, .5);
		drag(view("s3"), view("w1"), .2, .5);
		drag(view("s2"), view("w1"), .8, .5);
		press(ButtonType.check);
		assertEquals("bad", mark("oka"));
		assertEquals("bad", mark("okw"));
		press(ButtonType.restart);
		// s1 is right on ha1 where s2 was wrong. On w1 the sprite dropped at 0.2 of its width must
		// be s2 and the one at 0.8 must be s3, so left-to-right order counts.
		drag(view("s1"), view("ha1"), .5, .5);
		drag(view("s2"), view("w1"), .2, .5);
		drag(view("s3"), view("w1"), .8, .5);
		press(ButtonType.check);
		assertEquals("ok", mark("oka"));
		assertEquals("ok", mark("okw"));
	}

	@Test
	public void pointToPointLines() throws Exception {
		TaskSession.task("t_point2point");
		drag(view("p1"), view("p4"), .5, .5);
		drag(view("p2"), view("p3"), .5, .5);
		press(ButtonType.check);
		assertEquals("bad", mark("okp"));
		press(ButtonType.restart);
		drag(view("p1"), view("p3"), .5, .5);
		drag(view("p2"), view("p4"), .5, .5);
		press(ButtonType.check);
		assertEquals("ok", mark("okp"));
	}

	@Test
	public void crossword() throws Exception {
		TaskSession.task("t_crossword");
		// f1 is already filled in. Setting f5 to R instead of X turns the mark right, and a
		// lower-case o in f2 is accepted.
		assertEquals("K", field("f1").getText().toString());
		field("f2").setText("O");
		field("f4").setText("O");
		field("f5").setText("X");
		press(ButtonType.check);
		assertEquals("bad", mark("okx"));
		press(ButtonType.restart);
		field("f2").setText("o");
		field("f4").setText("O");
		field("f5").setText("R");
		press(ButtonType.check);
		assertEquals("ok", mark("okx"));
	}
}
