/*
 * Drives the Search tab: before each test a new TjcHymnActivity is built with its options menu
 * created, and rows reads each list row's number and title as the adapter draws them. The tests
 * cover the list of all hymns and the live filter as text is typed. They also cover the two ways
 * of adding to "_NEW_PLAYLIST" and how Back first undoes a search or add mode before it closes the
 * screen. The last test checks the intents started from the About screen.
 */
package com.calmefen.tjc_hymn_uk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TjcHymnActivityTest {
	TjcHymnActivity activity;
	ListView list;
	RoboMenu menu;

	@Before
	public void start_search_tab() {
		// @Before runs before every test, so each test gets its own activity and menu.
		activity = AppStart.tab(TjcHymnActivity.class, "tab1").get();
		list = (ListView) activity.findViewById(R.id.ListView01);
		menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
	}

	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	// Each row's number and title.
	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(((TextView) row(i).findViewById(R.id.textView_hymn_num)).getText() + " "
					+ ((TextView) row(i).findViewById(R.id.textView_hymn_name)).getText());
		return rows;
	}

	private void back() {
		// Back is sent as a down event followed by an up event, as a real key press delivers it.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void lists_every_hymn_by_number_and_title() {
		assertEquals(Arrays.asList("1 Holy, Holy, Holy", "2 Amazing Grace", "3 Rock of Ages",
				"4 Blessed Assurance", "5 Abide with Me", "6 What a Friend We Have in Jesus"), rows());
	}

	@Test
	public void search_keeps_matching_hymns_as_you_type_and_back_clears_it_then_leaves() {
		EditText search = (EditText) activity.findViewById(R.id.editText1);
		search.setText("3");
		// "3" matches only hymn 3's number, as no hymn's text contains that digit.
		assertEquals(Arrays.asList("3 Rock of Ages"), rows());
		// In the title of hymn 2, in verses only of hymns 3 and 5.
		search.setText("grace");
		assertEquals(Arrays.asList("2 Amazing Grace", "3 Rock of Ages", "5 Abide with Me"), rows());
		// Matching ignores case: "WRETCH" finds "wretch" in hymn 2's first verse.
		search.setText("WRETCH");
		assertEquals(Arrays.asList("2 Amazing Grace"), rows());
		search.setText("no such hymn");
		assertEquals(0, list.getAdapter().getCount());

		back();
		// The first Back clears the box and brings back all 6 rows without closing the screen; the
		// second Back finishes it.
		assertEquals("", search.getText().toString());
		assertEquals(6, list.getAdapter().getCount());
		assertFalse(activity.isFinishing());
		back();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void long_press_and_menu_mode_add_hymns_to_the_new_playlist() {
		// The long-press menu on row 1 offers "Add to playlist" first, and choosing it stores hymn
		// index 1.
		list.getOnItemLongClickListener().onItemLongClick(list, row(1), 1, 1);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Add to playlist", dialog.getItems()[0]);
		dialog.clickOnItem(0);
		assertEquals(Arrays.asList(1), AppStart.playlist("_NEW_PLAYLIST"));

		ImageButton add = (ImageButton) row(4).findViewById(R.id.imageButton_download);
		// The row button stays collapsed to width 0 until the menu turns on add mode.
		assertEquals(0, add.getLayoutParams().width);
		activity.onOptionsItemSelected(menu.findMenuItem("Add to playlist"));
		// The row is fetched again because add mode changes how rows are drawn.
		add = (ImageButton) row(4).findViewById(R.id.imageButton_download);
		assertTrue(add.getLayoutParams().width > 0);
		assertEquals(R.drawable.add, AppStart.image(add));
		add.performClick();
		// Hymn indexes are kept in the order they were added.
		assertEquals(Arrays.asList(1, 4), AppStart.playlist("_NEW_PLAYLIST"));

		back();
		// Back leaves add mode, which hides the row buttons again, and the screen does not finish.
		assertEquals(0, row(4).findViewById(R.id.imageButton_download).getLayoutParams().width);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void about_from_the_menu_sends_email_and_opens_the_website() {
		activity.onOptionsItemSelected(menu.findMenuItem("About"));
		About about = AppStart.next(activity, About.class).get();

		about.findViewById(R.id.button_support_email).performClick();
		Intent email = shadowOf(about).getNextStartedActivity();
		// The email button uses ACTION_SENDTO with a mailto address, and the website button uses
		// ACTION_VIEW.
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("mailto:support@church.example", email.getDataString());
		about.findViewById(R.id.button_tjc_website).performClick();
		Intent website = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, website.getAction());
		assertEquals("http://www.church.example", website.getDataString());
	}
}
