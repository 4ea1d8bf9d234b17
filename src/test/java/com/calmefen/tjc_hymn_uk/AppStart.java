/*
 * Test helpers that reach the screens the way a user would. tab starts HymnTabActivity and builds
 * the tab's activity from the intent held in its TabHost spec. next takes the intent an activity
 * has just fired, asserts its target class and builds that activity. add and playlist go straight
 * to PlaylistDBHelper, so tests can seed and read playlists without using the UI, and every helper
 * shares the one application returned by app.
 */
package com.calmefen.tjc_hymn_uk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the screens as the app itself joins them, from HymnTabActivity on. */
final class AppStart {

	// The activity of the tab with this tag, started from the tab's intent as the host would.
	static <T extends Activity> ActivityController<T> tab(Class<T> type, String tag) {
		HymnTabActivity tabs = Robolectric.buildActivity(HymnTabActivity.class).setup().get();
		Intent intent = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		// setup runs the lifecycle through to resumed and visible, so the returned activity is
		// ready to take clicks.
		return Robolectric.buildActivity(type, intent).setup();
	}

	// The activity that from has just started, checked to be of this type, and set up.
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent from the queue, so each started activity can
		// be claimed by next only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	static TjcHymnApp app() {
		return (TjcHymnApp) RuntimeEnvironment.getApplication();
	}

	// Adds the hymns to the named playlist, as the screens' add does.
	static void add(String name, int... hymns) {
		PlaylistDBHelper db = new PlaylistDBHelper(app());
		for (int hymn : hymns)
			db.add(name, hymn);
		db.close();
	}

	// The hymn indexes of the named playlist, in the order the screens read them.
	static List<Integer> playlist(String name) {
		List<Integer> hymns = new ArrayList<Integer>();
		PlaylistDBHelper db = new PlaylistDBHelper(app());
		// Uses the table and column names of PlaylistDBHelper; there is no ORDER BY, so rows come
		// back in table order.
		Cursor cursor = db.getReadableDatabase().rawQuery("SELECT _HYMN FROM Playlist WHERE _NAME = ? ;", new String[] {name});
		while (cursor.moveToNext())
			hymns.add(cursor.getInt(0));
		cursor.close();
		db.close();
		return hymns;
	}

	static int image(ImageView view) {
		// getCreatedFromResId gives the resource id the drawable was loaded from, so tests can
		// compare it with R.drawable values.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}
}
