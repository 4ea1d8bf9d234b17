/*
 * Drives the single-hymn screen as a user would: each test opens the Search tab, taps a row and
 * builds the started OneHymnActivity through AppStart. The tests tell which hymn is shown by
 * reading the title TextView and the HTML passed to the WebView. ShadowMediaPlayer is given a
 * fixed tune length and the main looper's clock is advanced, so a tune can be made to finish on
 * demand. Playback state is read from the shared TjcHymnApp.mediaPlayer, not from the screen.
 */
package com.calmefen.tjc_hymn_uk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class OneHymnActivityTest {

	// Opens the hymn of this Search tab row, as a tap does.
	private ActivityController<OneHymnActivity> open(int position) {
		TjcHymnActivity search = AppStart.tab(TjcHymnActivity.class, "tab1").get();
		shadowOf((ListView) search.findViewById(R.id.ListView01)).performItemClick(position);
		return AppStart.next(search, OneHymnActivity.class);
	}

	private String title(Activity hymn) {
		return ((TextView) hymn.findViewById(R.id.TextView01)).getText().toString();
	}

	private String score(Activity hymn) {
		// The data of the latest loadDataWithBaseURL call is the HTML that holds the staff image
		// tags.
		return shadowOf((WebView) hymn.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void a_tap_opens_the_hymn_with_its_title_and_staff_score() throws Exception {
		OneHymnActivity hymn = open(1).get();
		assertEquals("2_Amazing Grace", title(hymn));
		// Hymn index 1 has midi_name "hymn_002", so its staff image is "staff_hymn_002.gif";
		// opening the asset shows the file is packaged.
		assertTrue(score(hymn).contains("\"file:///android_asset/staff_hymn_002.gif\""));
		hymn.getAssets().open("staff_hymn_002.gif").close();

		hymn = open(5).get();
		assertEquals("6_What a Friend We Have in Jesus", title(hymn));
		// Hymn 6's staff is split over two images with the suffixes -1 and -2.
		assertTrue(score(hymn).contains("\"file:///android_asset/staff_hymn_006-1.gif\""));
		assertTrue(score(hymn).contains("\"file:///android_asset/staff_hymn_006-2.gif\""));
		hymn.getAssets().open("staff_hymn_006-2.gif").close();
	}

	@Test
	public void previous_and_next_move_by_one_hymn_and_stop_at_the_ends() {
		OneHymnActivity hymn = open(0).get();
		// Left on the first hymn leaves the title unchanged: this screen does not wrap, unlike the
		// playlist screen's buttons.
		hymn.findViewById(R.id.ButtonHymnLeft).performClick();
		assertEquals("1_Holy, Holy, Holy", title(hymn));
		hymn.findViewById(R.id.ButtonHymnRight).performClick();
		assertEquals("2_Amazing Grace", title(hymn));
		assertTrue(score(hymn).contains("staff_hymn_002.gif"));

		hymn = open(5).get();
		hymn.findViewById(R.id.ButtonHymnRight).performClick();
		assertEquals("6_What a Friend We Have in Jesus", title(hymn));
		hymn.findViewById(R.id.ButtonHymnLeft).performClick();
		assertEquals("5_Abide with Me", title(hymn));
	}

	@Test
	public void midi_plays_pauses_resumes_and_goes_on_to_the_next_hymn() {
		// Every source reports a length of 3000 ms, so a tune ends once the looper is idled past
		// that.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		TjcHymnApp app = AppStart.app();
		// Position 2 is hymn index 2, "3_Rock of Ages".
		OneHymnActivity hymn = open(2).get();
		ImageButton midi = (ImageButton) hymn.findViewById(R.id.ButtonMidi);

		midi.performClick();
		assertTrue(app.mediaPlayer.isPlaying());
		assertEquals(R.drawable.pause, AppStart.image(midi));
		midi.performClick();
		assertFalse(app.mediaPlayer.isPlaying());
		assertEquals(R.drawable.midi, AppStart.image(midi));
		midi.performClick();
		assertTrue(app.mediaPlayer.isPlaying());
		assertEquals(R.drawable.pause, AppStart.image(midi));

		// 3100 ms passes the 3000 ms length, so completion fires and the screen moves from hymn 3
		// to hymn 4 and starts its MIDI, R.raw.hymn_004.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertEquals("4_Blessed Assurance", title(hymn));
		assertTrue(app.mediaPlayer.isPlaying());
		assertEquals(R.raw.hymn_004, shadowOf(app.mediaPlayer).getSourceResId());
	}

	@Test
	public void landscape_panel_hides_and_shows_the_side_buttons_after_turning() {
		ActivityController<OneHymnActivity> controller = open(0);
		// The panel exists only in the landscape layout, so in portrait the lookup gives null.
		assertNull(controller.get().findViewById(R.id.imageView_panel));

		RuntimeEnvironment.setQualifiers("+land");
		// The activity is fetched again after the change; the title shows the same hymn is kept.
		controller.configurationChange();
		OneHymnActivity hymn = controller.get();
		ImageView panel = (ImageView) hymn.findViewById(R.id.imageView_panel);
		assertEquals("1_Holy, Holy, Holy", title(hymn));
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, hymn.findViewById(R.id.ButtonMidi).getLayoutParams().width);
		panel.performClick();
		// Hiding the panel collapses the side buttons to width 0 and switches the panel's arrow to
		// arrow_left.
		assertEquals(0, hymn.findViewById(R.id.ButtonMidi).getLayoutParams().width);
		assertEquals(0, hymn.findViewById(R.id.ButtonHymnRight).getLayoutParams().width);
		assertEquals(R.drawable.arrow_left, AppStart.image(panel));
		panel.performClick();
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, hymn.findViewById(R.id.ButtonMidi).getLayoutParams().width);
	}

	@Test
	public void menu_adds_the_hymn_to_the_new_playlist_and_opens_about() {
		OneHymnActivity hymn = open(3).get();
		RoboMenu menu = new RoboMenu(hymn);
		hymn.onCreateOptionsMenu(menu);
		hymn.onOptionsItemSelected(menu.findMenuItem("Add to playlist"));
		// The menu's add stores hymn index 3 in "_NEW_PLAYLIST" and starts no activity.
		assertEquals(Arrays.asList(3), AppStart.playlist("_NEW_PLAYLIST"));
		assertNull(shadowOf(hymn).getNextStartedActivity());

		hymn.onOptionsItemSelected(menu.findMenuItem("About"));
		AppStart.next(hymn, About.class);
		// Opening About leaves the playlist as it was.
		assertEquals(Arrays.asList(3), AppStart.playlist("_NEW_PLAYLIST"));
	}
}
