package pl.caltenex.ebooki.task;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pl.caltenex.ebooki.BookMetadata;
import pl.caltenex.ebooki.BookTools;
import pl.caltenex.ebooki.PageData;
import pl.caltenex.ebooki.ReaderSession;
import pl.caltenex.ebooki.task.node.ButtonNode;
import pl.caltenex.ebooki.task.node.ButtonType;
import pl.caltenex.ebooki.task.node.Node2;
import pl.caltenex.ebooki.task.node.TaskLayout;
import standin.Wait;

/**
 * Test support for the tasks: Anna logged in as the login screen leaves her, the sample book
 * opened as the shelf opens it (SplashActivity loads the packed file), and the task screen started
 * as a page frame of page 5 starts it.
 */
final class TaskSession {
	/** Task paths in the order of page 5's two frames. */
	static final String[] PAGE5 = {"tasks/t_blank.xml", "tasks/t_checkbox.xml", "tasks/t_radio.xml",
			"tasks/t_hit.xml", "tasks/t_droplist.xml", "tasks/t_sprites.xml", "tasks/t_point2point.xml",
			"tasks/t_crossword.xml", "tasks/t_hitarea.xml", "tasks/t_sound.xml", "tasks/t_movie.xml",
			"tasks/t_slideshow.xml", "tasks/t_scrollarea.xml", "tasks/t_progress.xml", "tasks/t_help.xml"};

	private TaskSession() {
	}

	/** Logs Anna in and opens MB0001 with SplashActivity, as the reader's tests do. */
	static void openBook() throws Exception {
		ReaderSession.logIn(ReaderSession.ANNA, "anna1234");
		ReaderSession.open("MB0001", ReaderSession.ANNA_MB0001);
	}

	/** The task frame of page 5 whose first task is the given path (what a tap on it hands on). */
	static PageData frame(String firstTask) {
		for (Object o : BookTools.loadActivities("pages_p5.xml")) {
			PageData p = (PageData) o;
			if (firstTask.equals(((BookMetadata) p.getContentList().get(0)).getPath())) return p;
		}
		throw new AssertionError("no frame " + firstTask);
	}

	/** The task screen that from has started, created and shown. */
	static ActivityController<NativeInteractionActivity> started(android.app.Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		ActivityController<NativeInteractionActivity> c = Robolectric.buildActivity(NativeInteractionActivity.class, intent).setup();
		Wait.idleFor(100);
		return c;
	}

	/** Starts the task screen on one of the given tasks, as MBookActivity does for a frame. */
	static ActivityController<NativeInteractionActivity> start(int index, String... paths) {
		Vector<String> tasks = new Vector<String>();
		for (String p : paths) tasks.add(p);
		NativeInteractionActivity.tasks = tasks;
		NativeInteractionActivity.currentTaskIndex = index;
		Intent intent = new Intent().setClass(RuntimeEnvironment.getApplication(), NativeInteractionActivity.class);
		ActivityController<NativeInteractionActivity> c = Robolectric.buildActivity(NativeInteractionActivity.class, intent).setup();
		Wait.idleFor(100);
		return c;
	}

	/** Opens the book and the one task. */
	static ActivityController<NativeInteractionActivity> task(String name) throws Exception {
		openBook();
		return start(0, "tasks/" + name + ".xml");
	}

	/** The node of the current task with the given id. */
	static Node2 node(String id) {
		List<Node2> all = new ArrayList<Node2>();
		collect(TaskLayout.getCurrent().getRoot(), all);
		for (Node2 n : all) if (id.equals(n.getName2())) return n;
		throw new AssertionError("no node " + id);
	}

	static View view(String id) {
		return node(id).getView();
	}

	/** The text field of the blank, crossword field or other input node with the given id. */
	static EditText field(String id) {
		return (EditText) ((ViewGroup) view(id)).getChildAt(0);
	}

	/** The task's (first) button of the given type. */
	static View button(ButtonType type) {
		List<Node2> all = new ArrayList<Node2>();
		collect(TaskLayout.getCurrent().getRoot(), all);
		for (Node2 n : all) {
			if (n instanceof ButtonNode && ((ButtonNode) n).getType() == type) return n.getView();
		}
		throw new AssertionError("no button " + type);
	}

	/** Presses the task button of the given type. */
	static void press(ButtonType type) {
		button(type).performClick();
		Wait.idleFor(100);
	}

	/**
	 * What a result mark (a {@code <correct>}) shows: "ok" (green), "bad" (red) or "" (nothing).
	 */
	static String mark(String id) {
		return colourOf(view(id).getBackground());
	}

	/** "ok" for a green image or colour, "bad" for red, "" for none or transparent. */
	static String colourOf(android.graphics.drawable.Drawable d) {
		int c;
		if (d instanceof android.graphics.drawable.BitmapDrawable) {
			android.graphics.Bitmap b = ((android.graphics.drawable.BitmapDrawable) d).getBitmap();
			c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		} else if (d instanceof android.graphics.drawable.ColorDrawable) {
			c = ((android.graphics.drawable.ColorDrawable) d).getColor();
		} else {
			return d == null ? "" : d.toString();
		}
		if (android.graphics.Color.alpha(c) == 0) return "";
		int r = android.graphics.Color.red(c), g = android.graphics.Color.green(c);
		return g > r ? "ok" : r > g ? "bad" : Integer.toHexString(c);
	}

	/** Drags with one finger from the centre of a view to a point of another (fractions of it). */
	static void drag(View from, View to, double fx, double fy) {
		android.graphics.Rect a = new android.graphics.Rect();
		android.graphics.Rect b = new android.graphics.Rect();
		from.getGlobalVisibleRect(a);
		to.getGlobalVisibleRect(b);
		float x = (float) (b.left + b.width() * fx), y = (float) (b.top + b.height() * fy);
		android.app.Activity screen = (android.app.Activity) from.getContext();
		long t = android.os.SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, a.centerX(), a.centerY(), 0));
		screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
		screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, x, y, 0));
		Wait.idleFor(3000);
	}

	/** One finger moved across the screen from one point to another. */
	static void swipe(android.app.Activity screen, float x1, float y1, float x2, float y2) {
		long t = android.os.SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i <= 5; i++) {
			Wait.idleFor(20);
			screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, 0));
		}
		screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, x2, y2, 0));
	}

	private static void collect(Node2 n, List<Node2> out) {
		out.add(n);
		for (Object c : n.getChildren()) collect((Node2) c, out);
	}
}
