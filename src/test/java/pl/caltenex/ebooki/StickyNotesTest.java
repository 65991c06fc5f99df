/*
 * Adds, edits, moves, lists and deletes a sticky note in the reader by touch and checks each
 * change as OtherDevice, logged in as the same user, receives it through the notes service; a
 * second test goes the other way, with notes created and deleted from OtherDevice showing up and
 * disappearing here. Both start the reader at page 2 and first wait for reader.stateSync to
 * connect, since the changes travel over that sync.
 */
package pl.caltenex.ebooki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.PointF;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import pl.caltenex.ebooki.splash.R;
import standin.StandIn;
import standin.Wait;

/** C7: sticky notes on a page, the notes list, and their sync with the notes service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealZoomButtons.class)
public class StickyNotesTest {
	@BeforeClass
	public static void servers() {
		// Runs before any reader is built, so the login, book and notes servers are up.
		StandIn.ensureStarted();
	}

	/**
	 * First note whose "note" field equals text, or null; optString yields an empty string for a
	 * missing field, so such notes never match non-empty text.
	 */
	private static JSONObject noteWithText(JSONArray notes, String text) throws Exception {
		for (int i = 0; i < notes.length(); i++) {
			if (text.equals(notes.getJSONObject(i).optString("note"))) return notes.getJSONObject(i);
		}
		return null;
	}

	@Test
	public void addEditMoveListAndDeleteANoteWhileTheOtherDeviceFollows() throws Exception {
		MBookActivity reader = ReaderSession.read(2);
		BookView view = (BookView) reader.findViewById(R.id.bookView);
		Touch finger = new Touch(view);
		// Notes only reach the service once the sync is connected, so no broadcast would arrive
		// before this.
		Wait.until(() -> reader.stateSync.isConnected());
		OtherDevice other = new OtherDevice(ReaderSession.ANNA, "anna1234");
		// The other device syncs once with no notes before this one adds any, so the next
		// broadcast it receives is the new note.
		other.sync(0, new JSONArray());

		// A one-second hold in the page opens the note editor at that point.
		finger.down(160, 250).hold(1000).up(160, 250);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText)).setText("Pierwsza");
		dialog.findViewById(R.id.save).performClick();
		JSONObject added = other.broadcast().getJSONObject(0);
		assertEquals("Pierwsza", added.getString("note"));
		// Page 2 is sent as page_id "102", as page 3 is "103" in the second test.
		assertEquals("102", added.getString("page_id"));
		Wait.idleFor(100);
		assertEquals(1, view.getStickyNotesForPage(2).size());

		// edit: the keyboard's OK closes the editor; the save button stores the new text
		PointF sticky = view.getNoteScreenPosition(0.5f, 0.535f, 0);
		finger.tap(sticky.x, sticky.y);
		dialog = ShadowDialog.getLatestDialog();
		EditText text = (EditText) dialog.findViewById(R.id.editText);
		assertEquals("Pierwsza", text.getText().toString());
		// The keyboard's own action closes the editor without a save, so the note is unchanged
		// until the save button.
		text.onEditorAction(text.getImeActionId());
		assertFalse(dialog.isShowing());
		finger.tap(sticky.x, sticky.y);
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText)).setText("Zmieniona");
		dialog.findViewById(R.id.save).performClick();
		JSONObject edited = other.broadcast().getJSONObject(0);
		// An edit keeps the note's id, so the other device updates the same note.
		assertEquals(added.getInt("id"), edited.getInt("id"));
		assertEquals("Zmieniona", edited.getString("note"));
		Wait.idleFor(100);

		// move: a long press lifts the note, the finger carries it
		finger.down(sticky.x, sticky.y).hold(1000).moveTo(sticky.x, sticky.y, sticky.x, sticky.y - 100).up(sticky.x, sticky.y - 100);
		JSONObject moved = other.broadcast().getJSONObject(0);
		assertEquals(added.getInt("id"), moved.getInt("id"));
		assertTrue(moved.getDouble("position_y") < 0.4);
		Wait.idleFor(100);
		// The screen point is recomputed from the new y so the delete drag starts on the moved
		// note.
		sticky = view.getNoteScreenPosition(0.5f, (float) moved.getDouble("position_y"), 0);

		// the notes list groups the note under its chapter and opens it
		reader.findViewById(R.id.menuButton).performClick();
		ListView rows = (ListView) reader.findViewById(R.id.menu_list);
		// Row 2 opens the notes list; row 3 is the chapter, and clicking it shows row 4, the note
		// as "s." plus page number and text, which opens the note again.
		shadowOf(rows).performItemClick(2);
		ChapterNode chapter = (ChapterNode) rows.getAdapter().getItem(3);
		assertEquals(reader.getString(R.string.chapter) + " 1", chapter.title);
		shadowOf(rows).performItemClick(3);
		assertEquals("s.2 Zmieniona", ((ChapterNode) rows.getAdapter().getItem(4)).title);
		shadowOf(rows).performItemClick(4);
		dialog = ShadowDialog.getLatestDialog();
		assertEquals("Zmieniona", ((EditText) dialog.findViewById(R.id.editText)).getText().toString());
		dialog.findViewById(R.id.close).performClick();
		finger.frame();

		// delete: dropped on the bin, top right
		float binX = view.getWidth() - 50 - 10, binY = 50 + 10;
		finger.down(sticky.x, sticky.y).hold(1000).moveTo(sticky.x, sticky.y, binX, binY).up(binX, binY);
		JSONObject deleted = other.broadcast().getJSONObject(0);
		assertEquals(added.getInt("id"), deleted.getInt("id"));
		assertTrue(deleted.getBoolean("deleted"));
		Wait.idleFor(100);
		// The delete reaches the other device as the same id flagged deleted, and page 2 then has
		// no notes here.
		assertEquals(0, view.getStickyNotesForPage(2).size());
	}

	@Test
	public void aNoteDeletedOnTheOtherDeviceLeavesThisOne() throws Exception {
		MBookActivity reader = ReaderSession.read(2);
		BookView view = (BookView) reader.findViewById(R.id.bookView);
		Wait.until(() -> reader.stateSync.isConnected());
		OtherDevice other = new OtherDevice(ReaderSession.ANNA, "anna1234");
		JSONObject note = new JSONObject().put("page_id", "103").put("position_x", 0.2).put("position_y", 0.3)
				.put("note", "Z telefonu").put("note_timestamp", 1).put("deleted", false);
		// sync returns the notes as stored by the service, with the fields it adds; the one made
		// here is found by its text.
		JSONObject stored = noteWithText(other.sync(0, new JSONArray().put(note)), "Z telefonu");
		Wait.until(() -> view.getStickyNotesForPage(3).size() == 1);
		assertEquals("Z telefonu", ((StickyButton) view.getStickyNotesForPage(3).get(0)).getTitle());

		// Sending the stored note back flagged deleted must remove it from page 3 and from the
		// notes list's root.
		other.sync(0, new JSONArray().put(stored.put("deleted", true)));
		Wait.until(() -> view.getStickyNotesForPage(3).isEmpty());
		assertTrue(reader.notesRoot.children.isEmpty());
	}
}
