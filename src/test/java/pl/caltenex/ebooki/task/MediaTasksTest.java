/*
 * Exercises the media and panel nodes of single tasks opened through TaskSession, with
 * Robolectric's shadow media player and video view in place of real playback. The sound tests give
 * every source a 4000 ms length, click the node's own play, pause and stop buttons, and read the
 * view's private player by reflection. The other tests compare image pixels, layout widths,
 * visibility and scroll offsets before and after clicks or drags.
 */
package pl.caltenex.ebooki.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.caltenex.ebooki.task.TaskSession.mark;
import static pl.caltenex.ebooki.task.TaskSession.press;
import static pl.caltenex.ebooki.task.TaskSession.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.VideoView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import pl.caltenex.ebooki.task.node.ButtonNode;
import pl.caltenex.ebooki.task.node.ButtonType;
import pl.caltenex.ebooki.task.node.Node2;
import standin.StandIn;
import standin.Wait;

/** D2: sound, movie, slide show, scroll area, progress bar and help panel. */
@RunWith(RobolectricTestRunner.class)
public class MediaTasksTest {
	@BeforeClass
	public static void servers() {
		StandIn.ensureStarted();
	}

	/** The sound's play, pause or stop button. */
	private static View button(String sound, ButtonType type) {
		// Searches only the direct children of the sound node for a ButtonNode of the type; if
		// none is found the test fails.
		for (Object c : TaskSession.node(sound).getChildren()) {
			if (c instanceof ButtonNode && ((ButtonNode) c).getType() == type) return ((Node2) c).getView();
		}
		throw new AssertionError("no " + type);
	}

	private static MediaPlayer player(String sound) throws Exception {
		// Reads the sound view's private field named player by reflection; the stop test expects
		// it to be null afterwards.
		java.lang.reflect.Field f = view(sound).getClass().getDeclaredField("player");
		f.setAccessible(true);
		return (MediaPlayer) f.get(view(sound));
	}

	@Test
	public void soundPlaysPausesAndStops() throws Exception {
		// Every data source reports a 4000 ms duration and no preparation delay, so playback can
		// start at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
		TaskSession.task("t_sound");
		assertEquals(View.INVISIBLE, button("snd", ButtonType.pause).getVisibility());
		button("snd", ButtonType.play).performClick();
		Wait.idleFor(100);
		assertTrue(player("snd").isPlaying());
		assertEquals(View.INVISIBLE, button("snd", ButtonType.play).getVisibility());
		assertEquals(View.VISIBLE, button("snd", ButtonType.pause).getVisibility());
		button("snd", ButtonType.pause).performClick();
		Wait.idleFor(100);
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player("snd")).getState());
		assertEquals(View.VISIBLE, button("snd", ButtonType.play).getVisibility());
		button("snd", ButtonType.play).performClick();
		Wait.idleFor(100);
		assertTrue(player("snd").isPlaying());
		button("snd", ButtonType.stop).performClick();
		Wait.idleFor(100);
		// After stop, the view holds no player at all.
		assertEquals(null, player("snd"));
	}

	@Test
	public void progressBarFollowsThePlayback() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
		TaskSession.task("t_progress");
		View bar = ((ViewGroup) view("pb")).getChildAt(0);
		int full = view("pb").getLayoutParams().width;
		button("psnd", ButtonType.play).performClick();
		Wait.idleFor(2100);
		// Just over half of the 4000 ms has passed, and the bar must be within 2 px of half the
		// node's width.
		assertEquals(full / 2, bar.getLayoutParams().width, 2);
		button("psnd", ButtonType.stop).performClick();
		Wait.idleFor(1100);
		// After stop and about one more second, the bar is back to zero width.
		assertEquals(0, bar.getLayoutParams().width);
	}

	@Test
	public void movieStartsFromTheBook() throws Exception {
		TaskSession.task("t_movie");
		VideoView video = (VideoView) ((ViewGroup) view("2")).getChildAt(0);
		assertTrue(shadowOf(video).getVideoURIString().endsWith("/media_clip.mp4"));
		assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
	}

	private static int colour(ImageView image) {
		Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// Samples pixel (5, 5) of the image's own drawable, which is enough to tell the slides
		// apart.
		return b.getPixel(5, 5);
	}

	@Test
	public void slideShowStepsThroughItsImages() throws Exception {
		TaskSession.task("t_slideshow");
		ViewGroup show = (ViewGroup) view("ss");
		ImageView image = (ImageView) show.getChildAt(0);
		View prev = TaskSession.view("ss_prev_button"), next = TaskSession.view("ss_next_button");
		int first = colour(image);
		// The previous button is gone on the first image and appears once the show has moved on.
		assertEquals(View.GONE, prev.getVisibility());
		next.performClick();
		int second = colour(image);
		assertNotEquals(first, second);
		assertEquals(View.VISIBLE, prev.getVisibility());
		next.performClick();
		// Two steps reach the last image, where next is hidden; stepping back shows the second
		// image again.
		assertEquals(View.GONE, next.getVisibility());
		prev.performClick();
		assertEquals(second, colour(image));
		assertEquals(View.VISIBLE, next.getVisibility());
	}

	@Test
	public void scrollAreaScrollsToTheBlankAtItsEnd() throws Exception {
		TaskSession.task("t_scrollarea");
		ScrollView scroll = (ScrollView) ((ViewGroup) view("sa")).getChildAt(0);
		// The ScrollView clamps a scroll far past the end, and a positive offset shows that the
		// content is taller than the area.
		scroll.scrollTo(0, 10000);
		assertTrue(scroll.getScrollY() > 0);
		EditText field = TaskSession.field("sb1");
		field.setText("poczatek");
		press(ButtonType.check);
		assertEquals("bad", mark("oks"));
		press(ButtonType.restart);
		field.setText("koniec");
		press(ButtonType.check);
		assertEquals("ok", mark("oks"));
	}

	@Test
	public void helpPanelOpensClosesAndDrags() throws Exception {
		TaskSession.task("t_help");
		View help = TaskSession.node("info").getView();
		View panelButton = TaskSession.button(ButtonType.dialog);
		panelButton.performClick();
		Wait.idleFor(100);
		assertEquals(View.VISIBLE, help.getVisibility());
		int left = ((ViewGroup.MarginLayoutParams) help.getLayoutParams()).leftMargin, width = help.getWidth();
		// Dragging the panel to 95% of the window's width changes its left margin and keeps its
		// width.
		TaskSession.drag(help, help.getRootView(), .95, .5);
		assertEquals(width, help.getWidth());
		assertNotEquals(left, ((ViewGroup.MarginLayoutParams) help.getLayoutParams()).leftMargin);
		panelButton.performClick();
		// A second press hides the panel as INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, help.getVisibility());
	}
}
