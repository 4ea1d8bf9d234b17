/*
 * Drives the Playlist tab's list of playlists. Row 0 is always "New Playlist", backed by the name
 * "_NEW_PLAYLIST", and saved playlists follow it. rows reads each row's name together with its
 * "Total n hymns" text. Saving and renaming go through a dialog with an EditText and OK and Cancel
 * buttons, which rename_dialog fills in and presses. Hymns are seeded with AppStart.add, and
 * results are checked both in the rows and straight from the database.
 */
package com.calmefen.tjc_hymn_uk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaylistIndexActivityTest {
	/**
	 * Kept so that a test can pause and resume the activity to make it reload.
	 */
	ActivityController<PlaylistIndexActivity> controller;
	PlaylistIndexActivity index;
	ListView list;

	private void start_playlist_tab() {
		controller = AppStart.tab(PlaylistIndexActivity.class, "tab2");
		index = controller.get();
		list = (ListView) index.findViewById(R.id.ListView_playlist_index);
	}

	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	// Each row's name and count.
	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(((TextView) row(i).findViewById(R.id.textView_playlist_index_name)).getText() + ": "
					+ ((TextView) row(i).findViewById(R.id.textView_playlist_index_total)).getText());
		return rows;
	}

	// Long-presses the row, checks its menu and chooses the item.
	private void long_press(int position, String[] items, int which) {
		// The menus differ by row: New Playlist offers "Save playlist as" where a saved playlist
		// offers "Rename".
		list.getOnItemLongClickListener().onItemLongClick(list, row(position), position, position);
		ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertArrayEquals(items, menu.getItems());
		menu.clickOnItem(which);
	}

	// Types the name into the rename dialog that is showing, and presses OK or Cancel.
	private void rename_dialog(String shown, String name, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText text = (EditText) dialog.findViewById(R.id.editText_rename_name);
		assertEquals(shown, text.getText().toString());
		text.setText(name);
		dialog.findViewById(button).performClick();
	}

	@Test
	public void index_lists_new_and_saved_playlists_and_a_tap_opens_one() {
		start_playlist_tab();
		assertEquals(Arrays.asList("New Playlist: Total 0 hymns"), rows());
		// Tapping an empty New Playlist shows a hint toast and opens nothing.
		shadowOf(list).performItemClick(0);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please long-click on the hymn"));
		assertNull(shadowOf(index).getNextStartedActivity());

		AppStart.add("_NEW_PLAYLIST", 2);
		AppStart.add("Sunday", 0, 4);
		// Database changes made outside the screen appear only after a pause and resume.
		controller.pause().resume();
		assertEquals(Arrays.asList("New Playlist: Total 1 hymns", "Sunday: Total 2 hymns"), rows());
		shadowOf(list).performItemClick(0);
		AppStart.next(index, PlaylistContentActivity.class);
		// A tap stores the chosen playlist's database name in cur_playlist ("_NEW_PLAYLIST" for
		// row 0) and opens the content screen.
		assertEquals("_NEW_PLAYLIST", AppStart.app().cur_playlist);
		shadowOf(list).performItemClick(1);
		AppStart.next(index, PlaylistContentActivity.class);
		assertEquals("Sunday", AppStart.app().cur_playlist);
	}

	@Test
	public void save_rename_and_delete_keep_the_playlists() {
		AppStart.add("_NEW_PLAYLIST", 1, 2);
		start_playlist_tab();
		row(0).findViewById(R.id.imageButton_save_playlist).performClick();
		// The dialog starts with "playlist" for the new list; Cancel changes nothing.
		rename_dialog("playlist", "Sunday", R.id.button_rename_cancel);
		assertEquals(Arrays.asList("New Playlist: Total 2 hymns"), rows());
		row(0).findViewById(R.id.imageButton_save_playlist).performClick();
		rename_dialog("playlist", "Sunday", R.id.button_rename_ok);
		// OK moves the hymns into a saved playlist named as typed and leaves New Playlist empty.
		assertEquals(Arrays.asList("New Playlist: Total 0 hymns", "Sunday: Total 2 hymns"), rows());

		long_press(1, new String[] {"Delete", "Rename"}, 1);
		rename_dialog("Sunday", "Easter", R.id.button_rename_ok);
		// Renaming keeps the hymns and their order under the new name.
		assertEquals(Arrays.asList(1, 2), AppStart.playlist("Easter"));

		AppStart.add("_NEW_PLAYLIST", 3);
		long_press(0, new String[] {"Delete", "Save playlist as"}, 1);
		rename_dialog("playlist", "Morning", R.id.button_rename_ok);
		assertEquals(Arrays.asList("New Playlist: Total 0 hymns", "Easter: Total 2 hymns", "Morning: Total 1 hymns"), rows());

		AppStart.add("_NEW_PLAYLIST", 4);
		long_press(0, new String[] {"Delete", "Save playlist as"}, 0);
		long_press(1, new String[] {"Delete", "Rename"}, 0);
		// Delete on New Playlist empties it but keeps its row, while Delete on a saved playlist
		// removes the row.
		assertEquals(Arrays.asList("New Playlist: Total 0 hymns", "Morning: Total 1 hymns"), rows());
	}
}
