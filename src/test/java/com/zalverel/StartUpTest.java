package com.zalverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zalverel.activity.HomepageActivity;
import com.zalverel.activity.SplashScreenActivity;
import com.zalverel.tools.Utils;
import com.obtetec.android.R;

import org.junit.Test;

/** The launcher loads the site's settings, menu and first posts, and without a connection what SQLite kept. */
public class StartUpTest extends AppTestCase {

	@Test
	public void withoutAConnectionTheLauncherShowsWhatSqliteKept() throws Exception {
		HomepageActivity home = settledApp();
		assertEquals("#2d3e50", Utils.SettingsUtils.getSettingsPreference(home).getString("navigation_bar_background", ""));

		site.stop();
		online(false);
		// the second offline start reads the menu that the first one's failed refresh stored again
		for (int start = 0; start < 2; start++) {
			settle();
			setStatic(HomepageActivity.class, "cat_pages_menu", null);
			setStatic(SplashScreenActivity.class, "cat_pages_menu", null);
			HomepageActivity offline = startApp();
			final View pager = offline.findViewById(R.id.pager);
			waitFor(() -> texts(pager).contains("Photography contest winners announced"));
			assertEquals(View.GONE, offline.findViewById(R.id.layout_error).getVisibility());
			assertEquals("All posts", offline.getActionBar().getTabAt(0).getText());
			assertEquals("News", offline.getActionBar().getTabAt(1).getText());
			assertTrue(texts(offline.findViewById(R.id.left_drawer_child)).contains("About"));
		}
	}
}
