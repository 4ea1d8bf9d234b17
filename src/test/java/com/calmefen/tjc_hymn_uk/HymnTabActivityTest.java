/*
 * Checks that starting the tab host gives two tabs with Search selected first: "tab1", labelled
 * Search, opens TjcHymnActivity, and "tab2", labelled Playlist, opens PlaylistIndexActivity. It
 * also checks that start-up leaves the application's sd_path set to an existing folder.
 */
package com.calmefen.tjc_hymn_uk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TabHost;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HymnTabActivityTest {

	@Test
	public void start_prepares_mp3_folder_and_shows_search_and_playlist_tabs() {
		HymnTabActivity activity = Robolectric.buildActivity(HymnTabActivity.class).setup().get();
		TabHost thost = activity.getTabHost();
		assertEquals(0, thost.getCurrentTab());

		TabHost.TabSpec search = shadowOf(thost).getSpecByTag("tab1");
		assertEquals("Search", shadowOf(search).getIndicatorLabel());
		assertEquals(TjcHymnActivity.class.getName(), shadowOf(search).getContentAsIntent().getComponent().getClassName());
		TabHost.TabSpec playlist = shadowOf(thost).getSpecByTag("tab2");
		assertEquals("Playlist", shadowOf(playlist).getIndicatorLabel());
		assertEquals(PlaylistIndexActivity.class.getName(), shadowOf(playlist).getContentAsIntent().getComponent().getClassName());

		String sd_path = ((TjcHymnApp) activity.getApplication()).sd_path;
		// The trailing slash matters because file names are appended to sd_path directly.
		assertTrue(sd_path.endsWith("/") && new File(sd_path).isDirectory());
	}
}
