/*
 * Opens the sample book at chosen pages through ReaderSession.read and taps frames given as x, y,
 * width and height to exercise each kind of page element. The elements are a photo gallery leading
 * to ImageActivity, a zoom image, page and web links, a movie and an audio clip in VideoPlayer, an
 * inline sound player, an interactive map with switchable layers, and a task frame. Touch sends
 * swipes and taps to the views. Each test reads the state of the activity or view it reached to
 * check the result.
 */
package pl.caltenex.ebooki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.VideoView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import pl.caltenex.ebooki.splash.R;
import pl.caltenex.ebooki.task.NativeInteractionActivity;
import standin.StandIn;
import standin.Wait;

/** C4: the page elements of the sample book, by frame. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealZoomButtons.class)
public class PageElementsTest {
	@BeforeClass
	public static void servers() {
		StandIn.ensureStarted();
	}

	private static BookView view(MBookActivity reader) {
		return (BookView) reader.findViewById(R.id.bookView);
	}

	@Test
	public void galleryChoosesAPhotoAndTheViewerSwipesAndZooms() throws Exception {
		MBookActivity reader = ReaderSession.read(1);
		// This frame opens a list dialog of the gallery's photos.
		ReaderSession.tapFrame(view(reader), true, 60, 420, 230, 160);
		AlertDialog photos = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, photos.getListView().getAdapter().getCount());
		// Picks the second photo, so the viewer must start at index 1.
		shadowOf(photos).clickOnItem(1);

		ImageActivity images = ReaderSession.next(reader, ImageActivity.class);
		assertEquals(1, images.getIntent().getIntExtra("IMAGE_START_INDEX", -1));
		ZoomView zoom = (ZoomView) images.findViewById(R.id.zoomView);
		// The current bitmap is kept so that, after the swipe, assertNotSame proves another image
		// was loaded.
		Object second = zoom.pageBitmap;
		new Touch(zoom).swipe(300, 20);
		assertNotSame(second, zoom.pageBitmap);
		float scale = zoom.scale;
		// The zoom-in control is the platform's own, found by the "zoomIn" id in system resources.
		// One click multiplies the scale by 1.05; for example, 2.0 becomes 2.1.
		zoom.zoomButtons.getZoomControls().findViewById(Resources.getSystem().getIdentifier("zoomIn", "id", "android")).performClick();
		assertEquals(scale * 1.05f, zoom.scale, 0.001f);
	}

	@Test
	public void zoomImageOpensAtTheTappedFrame() throws Exception {
		MBookActivity reader = ReaderSession.read(2);
		// This zoom-image frame opens the viewer at index 1, whose entry in the image list is the
		// second gallery file.
		ReaderSession.tapFrame(view(reader), false, 310, 120, 250, 180);
		ImageActivity images = ReaderSession.next(reader, ImageActivity.class);
		assertEquals(1, images.getIntent().getIntExtra("IMAGE_START_INDEX", -1));
		assertEquals("gallery/z2.jpg", images.getIntent().getStringArrayListExtra("IMAGE_URL_LIST").get(1));
	}

	@Test
	public void linksOpenAPageOrTheBrowser() throws Exception {
		MBookActivity reader = ReaderSession.read(2);
		ReaderSession.tapFrame(view(reader), false, 40, 560, 520, 120);
		new Touch(view(reader));
		// The current page is counted from zero, while the page field shows it counted from one,
		// so 4 appears as "5".
		assertEquals(4, BookView.currentPage);
		assertEquals("5", reader.pageRangeInput.getText().toString());

		reader = ReaderSession.read(3);
		ReaderSession.tapFrame(view(reader), true, 40, 120, 520, 120);
		new Touch(view(reader));
		assertEquals("1", reader.pageRangeInput.getText().toString());
		ReaderSession.tapFrame(view(reader), true, 310, 420, 230, 160);
		// A web link starts an ACTION_VIEW intent with the link's address as its data.
		Intent browser = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://example.org/ebooki", browser.getDataString());
	}

	@Test
	public void movieAndAudioPlayInThePlayer() throws Exception {
		MBookActivity reader = ReaderSession.read(3);
		ReaderSession.tapFrame(view(reader), true, 40, 300, 250, 200);
		VideoPlayer movie = ReaderSession.next(reader, VideoPlayer.class);
		VideoView video = (VideoView) movie.findViewById(R.id.videoPlayer);
		assertTrue(shadowOf(video).getVideoURIString().endsWith("/media_clip.mp4"));
		assertEquals(View.GONE, movie.findViewById(R.id.audioIcon).getVisibility());
		// Calling the completion listener directly acts as the clip ending, and the player then
		// finishes itself.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertTrue(movie.isFinishing());

		ReaderSession.tapFrame(view(reader), true, 310, 300, 250, 200);
		VideoPlayer audio = ReaderSession.next(reader, VideoPlayer.class);
		// Only the audio frame shows the audio icon; the movie hides it.
		assertEquals(View.VISIBLE, audio.findViewById(R.id.audioIcon).getVisibility());
	}

	@Test
	public void inlineSoundPlaysAndTheMapTogglesTheLayerUnderTheTap() throws Exception {
		// Every media source reports a 2000 ms length and no preparation delay, so the inline
		// player can prepare and start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		MBookActivity reader = ReaderSession.read(4);
		ReaderSession.tapFrame(view(reader), false, 40, 140, 250, 160);
		View player = reader.findViewById(R.id.player);
		assertEquals(View.VISIBLE, player.getVisibility());
		// The pause button appears only once playback is running.
		Wait.until(() -> reader.findViewById(R.id.player_pause).getVisibility() == View.VISIBLE);
		reader.findViewById(R.id.player_close).performClick();
		assertEquals(View.GONE, player.getVisibility());

		ReaderSession.tapFrame(view(reader), false, 310, 140, 250, 300);
		SchematMapsActivity maps = ReaderSession.next(reader, SchematMapsActivity.class);
		SchematMapsZoomView map = (SchematMapsZoomView) maps.findViewById(R.id.zoomView);
		Touch finger = new Touch(map);
		SchematLayer west = (SchematLayer) map.schemat.layers.get(0);
		SchematLayer east = (SchematLayer) map.schemat.layers.get(1);
		// A map point becomes screen coordinates as offset plus point times scale. With offset 20
		// and scale 2, point (100, 150) lands at (220, 320). That point lies in the first layer:
		// one tap turns it on and leaves the second off, and a second tap turns it off again.
		finger.tap(map.offsetX + 100 * map.scale, map.offsetY + 150 * map.scale);
		assertTrue(west.enabled);
		assertFalse(east.enabled);
		finger.tap(map.offsetX + 100 * map.scale, map.offsetY + 150 * map.scale);
		assertFalse(west.enabled);
	}

	@Test
	public void taskFrameOpensTheTasksOfItsChapter() throws Exception {
		MBookActivity reader = ReaderSession.read(5);
		ReaderSession.tapFrame(view(reader), true, 40, 400, 520, 200);
		ReaderSession.next(reader, NativeInteractionActivity.class);
		// The task frame loads its chapter's fifteen tasks, and the current index points at the
		// hit-area task.
		assertEquals(15, NativeInteractionActivity.tasks.size());
		assertEquals("tasks/t_hitarea.xml", NativeInteractionActivity.tasks.get(NativeInteractionActivity.currentTaskIndex));
	}
}
