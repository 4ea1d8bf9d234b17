/*
 * Drives the playlist screen reached from the Playlist tab. Each test seeds the database with
 * AppStart.add before opening a row; the values are hymn indexes, so 0 is hymn 1. The list is read
 * through its adapter: rows marks the current row with "*" when that row's imageView_playing has a
 * width above 0. Playback tests fix the tune length through ShadowMediaPlayer and advance the main
 * looper to drive the seek bar and the move to the next playlist entry. cur_hymn and
 * playlist_cur_position are checked alongside the rows, since the screens share them.
 */
package com.calmefen.tjc_hymn_uk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlaylistContentActivityTest {
	TjcHymnApp app = AppStart.app();
	PlaylistContentActivity content;
	ListView list;

	// Opens the playlist of this Playlist tab row, as a tap does.
	private PlaylistContentActivity open(int index_row) {
		PlaylistIndexActivity index = AppStart.tab(PlaylistIndexActivity.class, "tab2").get();
		shadowOf((ListView) index.findViewById(R.id.ListView_playlist_index)).performItemClick(index_row);
		// open replaces content and list, so the helpers always act on the most recently opened
		// screen.
		content = AppStart.next(index, PlaylistContentActivity.class).get();
		list = (ListView) content.findViewById(R.id.ListView_playlist_content);
		return content;
	}

	private View row(int position) {
		// A null convertView makes the adapter build a new row, so each call shows the adapter's
		// current state.
		return list.getAdapter().getView(position, null, list);
	}

	// Each row's hymn number, with "*" before the current one.
	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add((row(i).findViewById(R.id.imageView_playing).getLayoutParams().width > 0 ? "*" : "")
					+ ((TextView) row(i).findViewById(R.id.textView_hymn_num)).getText());
		return rows;
	}

	private void long_press(int position, int which) {
		list.getOnItemLongClickListener().onItemLongClick(list, row(position), position, position);
		ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Every row's long-press menu has the same items: which is 0 for Delete, 1 for Move Up and
		// 2 for Move Down.
		assertArrayEquals(new String[] {"Delete", "Move Up", "Move Down"}, menu.getItems());
		menu.clickOnItem(which);
	}

	private String title(Activity hymn) {
		return ((TextView) hymn.findViewById(R.id.TextView01)).getText().toString();
	}

	@Test
	public void rows_mark_the_current_hymn_which_taps_and_wrapping_buttons_move() {
		AppStart.add("_NEW_PLAYLIST", 0, 1, 2);
		open(0);
		// Opening a playlist starts at its first entry.
		assertEquals(Arrays.asList("*1", "2", "3"), rows());
		shadowOf(list).performItemClick(2);
		assertEquals(Arrays.asList("1", "2", "*3"), rows());
		assertEquals(2, app.cur_hymn);
		// Right on the last entry wraps to the first, and Left on the first wraps to the last.
		content.findViewById(R.id.ButtonHymnRight).performClick();
		assertEquals(Arrays.asList("*1", "2", "3"), rows());
		content.findViewById(R.id.ButtonHymnLeft).performClick();
		assertEquals(Arrays.asList("1", "2", "*3"), rows());
		content.findViewById(R.id.ButtonHymnLeft).performClick();
		assertEquals(Arrays.asList("1", "*2", "3"), rows());
		assertEquals(1, app.cur_hymn);
	}

	@Test
	public void long_press_moves_and_deletes_rows_and_the_current_one_stays_in_the_list() {
		AppStart.add("_NEW_PLAYLIST", 0, 1, 2);
		open(0);
		shadowOf(list).performItemClick(2);
		// Moving the first row up and the last row down leave the list unchanged.
		long_press(0, 1);
		long_press(2, 2);
		assertEquals(Arrays.asList("1", "2", "*3"), rows());
		long_press(0, 2);
		// Move Down on row 0 swaps it with row 1, and the mark stays on hymn 3 at position 2.
		assertEquals(Arrays.asList("2", "1", "*3"), rows());
		long_press(2, 1);
		// The mark stays at position 2 while hymn 3 moves up out of it, so hymn 1 becomes current;
		// the database order 1, 2, 0 matches.
		assertEquals(Arrays.asList("2", "3", "*1"), rows());
		assertEquals(Arrays.asList(1, 2, 0), AppStart.playlist("_NEW_PLAYLIST"));

		// Deleting the current last row makes the row before it current.
		long_press(2, 0);
		assertEquals(Arrays.asList("2", "*3"), rows());
		assertEquals(2, app.cur_hymn);
		// The screen stays open after the current row is deleted.
		assertFalse(content.isFinishing());
	}

	@Test
	public void opening_another_playlist_starts_at_its_first_hymn() {
		AppStart.add("Long", 0, 1, 2);
		AppStart.add("Short", 5);
		// Row 1 is "Long" and row 2 is "Short", after New Playlist in row 0.
		open(1);
		shadowOf(list).performItemClick(2);
		assertEquals(Arrays.asList("1", "2", "*3"), rows());
		open(2);
		assertEquals(Arrays.asList("*6"), rows());
		open(1);
		// Going back to "Long" starts at its first row again, not at row 2, which was chosen
		// before.
		assertEquals(Arrays.asList("*1", "2", "3"), rows());
	}

	@Test
	public void midi_plays_pauses_resumes_with_the_seek_bar_and_goes_on_in_playlist_order() {
		// Each tune reports 10000 ms, so one point on the seek bar is 100 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		AppStart.add("_NEW_PLAYLIST", 4, 1);
		open(0);
		ImageButton midi = (ImageButton) content.findViewById(R.id.ButtonMidi);
		SeekBar seek = (SeekBar) content.findViewById(R.id.seekBar_playlist);
		// The seek bar is disabled until playback starts.
		assertFalse(seek.isEnabled());

		midi.performClick();
		assertTrue(app.mediaPlayer.isPlaying());
		assertEquals(R.drawable.pause, AppStart.image(midi));
		// The first entry is hymn index 4, so R.raw.hymn_005 plays.
		assertEquals(R.raw.hymn_005, shadowOf(app.mediaPlayer).getSourceResId());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		// After 5000 of 10000 ms the bar reads 50, so progress is in percent of the tune.
		assertEquals(50, seek.getProgress());
		assertTrue(seek.isEnabled());
		// The listener is called with fromUser true, as a drag would call it; 80 maps to 8000 ms.
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 80, true);
		// idle() runs the posted work, so the seek takes effect before the position is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(8000, app.mediaPlayer.getCurrentPosition());

		midi.performClick();
		assertFalse(app.mediaPlayer.isPlaying());
		assertEquals(R.drawable.midi, AppStart.image(midi));
		midi.performClick();
		assertTrue(app.mediaPlayer.isPlaying());

		// From 8000 ms, another 2100 ms passes the 10000 ms end, so the second entry, hymn index 1
		// (R.raw.hymn_002), starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals(Arrays.asList("5", "*2"), rows());
		assertTrue(app.mediaPlayer.isPlaying());
		assertEquals(R.raw.hymn_002, shadowOf(app.mediaPlayer).getSourceResId());
	}

	@Test
	public void row_button_opens_the_hymn_screen_where_next_and_previous_follow_the_playlist() {
		AppStart.add("_NEW_PLAYLIST", 5, 0, 3);
		open(0);
		// Row 1 holds hymn index 0, so the hymn screen opens on "1_Holy, Holy, Holy".
		row(1).findViewById(R.id.imageButton_lyrics).performClick();
		OneHymnActivity hymn = AppStart.next(content, OneHymnActivity.class).get();
		assertEquals("1_Holy, Holy, Holy", title(hymn));
		hymn.findViewById(R.id.ButtonHymnRight).performClick();
		assertEquals("4_Blessed Assurance", title(hymn));
		hymn.findViewById(R.id.ButtonHymnRight).performClick();
		// On a hymn screen opened from a playlist, Right on the last entry stays put; two Lefts
		// from entry 2 reach entry 0, which is hymn 6.
		assertEquals("4_Blessed Assurance", title(hymn));
		hymn.findViewById(R.id.ButtonHymnLeft).performClick();
		hymn.findViewById(R.id.ButtonHymnLeft).performClick();
		assertEquals("6_What a Friend We Have in Jesus", title(hymn));
	}

	@Test
	public void a_tune_that_ends_on_the_hymn_screen_goes_on_in_playlist_order() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		AppStart.add("_NEW_PLAYLIST", 5, 0, 3);
		open(0);
		// Starts the MIDI of entry 0, hymn index 5.
		content.findViewById(R.id.ButtonMidi).performClick();
		row(0).findViewById(R.id.imageButton_lyrics).performClick();
		OneHymnActivity hymn = AppStart.next(content, OneHymnActivity.class).get();
		hymn.findViewById(R.id.ButtonHymnRight).performClick();
		// Right on the hymn screen while a tune plays switches playback to the new entry, hymn
		// index 0.
		assertEquals(R.raw.hymn_001, shadowOf(app.mediaPlayer).getSourceResId());

		// After 3100 ms the tune ends and entry 2, hymn index 3, follows; playlist_cur_position
		// tracks the entry, not the hymn index.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertEquals("4_Blessed Assurance", title(hymn));
		assertEquals(2, app.playlist_cur_position);
		assertEquals(R.raw.hymn_004, shadowOf(app.mediaPlayer).getSourceResId());
		// When the last entry ends, nothing follows: the title stays and playback stops.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertEquals("4_Blessed Assurance", title(hymn));
		assertFalse(app.mediaPlayer.isPlaying());
	}

	@Test
	public void menu_opens_about() {
		AppStart.add("_NEW_PLAYLIST", 0);
		open(0);
		RoboMenu menu = new RoboMenu(content);
		content.onCreateOptionsMenu(menu);
		content.onOptionsItemSelected(menu.findMenuItem("About"));
		AppStart.next(content, About.class);
	}
}
