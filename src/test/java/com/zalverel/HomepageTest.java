/*
 * Starts the app against the test site and checks what the homepage builds from the site's data:
 * the category pager and its tabs, list rows, pull to refresh, the static home page, the error
 * screen and the left menu. Tests change site.data, or stop the site, before startApp, so the app
 * reads the altered answer on its first load. Lists are found through the fragment manager by each
 * page's Category slug, and shown turns a list into post ids for comparison. drag feeds raw touch
 * events, which is how swipes and pulls reach the pager and the refresh layout.
 */
package com.zalverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;

import com.zalverel.activity.FavoritesActivity;
import com.zalverel.activity.HomepageActivity;
import com.zalverel.activity.ListPostFragment;
import com.zalverel.activity.PageActivity;
import com.zalverel.activity.SearchActivity;
import com.zalverel.activity.SettingsActivity;
import com.zalverel.activity.WebActivity;
import com.zalverel.adapter.ArticlesAdapter;
import com.zalverel.config.Config;
import com.zalverel.object.Category;
import com.zalverel.object.Post;
import com.zalverel.tools.MLWebView;
import com.zalverel.views.CustomSwipeRefreshLayout;
import com.zalverel.views.CustomViewPager;
import com.obtetec.android.R;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import site.SiteServer;

/** The homepage's category lists, its static home, its left menu and the web page of its links. */
public class HomepageTest extends AppTestCase {

	/**
	 * This is the path under root_url where the site's page script for a static home is served.
	 */
	private static final String PLUGIN = "/wp-content/plugins/zalverel-mobile-app-plugin";

	@Test
	public void launcherListsTheFirstCategoryAndEachTabItsOwn() throws Exception {
		// A fifth category is added before start, so tab 4 is Travel. Tabs 1 to 3 are news, sports
		// and culture, and a pager page's index matches its tab index.
		site.data.getJSONArray("categories").put(new JSONObject("{id: 6, name: Travel, slug: travel}"));
		HomepageActivity home = startApp();
		ActionBar bar = home.getActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
		assertEquals("Travel", bar.getTabAt(4).getText());
		// The first page lists ten posts. Position 4 is post 41, whose row holds its title, its
		// comment count, its reading time and one more text.
		waitFor(() -> shown(home, Config.ALL_POSTS).equals(Arrays.asList(52, 50, 49, 46, 41, 42, 43, 47, 48, 44)));
		List<String> row = texts(row(home, 4));
		assertTrue(row.toString(), row.containsAll(Arrays.asList("City council approves the new harbour plan", "3", "Reading time: 3 min")));
		assertEquals(4, row.size());

		CustomViewPager pager = (CustomViewPager) home.findViewById(R.id.pager);
		// A right-to-left drag moves the pager one page, and the action bar's selected tab follows
		// it.
		drag(pager, 280, 100, 20, 100);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, bar.getSelectedNavigationIndex());
		waitFor(() -> shown(home, "news").equals(Arrays.asList(52, 50, 46, 41, 47, 44)));

		bar.getTabAt(2).select();
		waitFor(() -> shown(home, "sports").equals(Arrays.asList(42, 48, 44, 51)));
		bar.getTabAt(4).select();
		// The travel category has no posts, so an empty list alone can't tell loaded from pending;
		// the Category's loaded flag settles it.
		waitFor(() -> loaded(home, "travel") && list(home, "travel").getAdapter().isEmpty());

		Configuration landscape = new Configuration(home.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Turning to landscape swaps the tabs for list navigation and keeps the selected index on
		// travel.
		home.onConfigurationChanged(landscape);
		assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
		assertEquals(4, bar.getSelectedNavigationIndex());
	}

	@Test
	public void rowsLeaveOutTheDateCustomFieldAndCommentCountWhenTheSiteSaysSo() throws Exception {
		// With all three row options off, a row keeps only its title and a single-space text.
		site.data.getJSONObject("settings").put("enable_dates", false).put("show_custom_field", false).put("show_comments_count", false);
		HomepageActivity home = startApp();
		waitFor(() -> shown(home, Config.ALL_POSTS).size() == 10);
		assertEquals(Arrays.asList("City council approves the new harbour plan", " "), texts(row(home, 4)));

		// a row that showed a picture, reused for a post without media, shows none
		ListView list = list(home, Config.ALL_POSTS);
		// Without a convert view, getView draws a new row for post 41, which has a picture, so the
		// image view is visible.
		View row = list.getAdapter().getView(4, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.img_art).getVisibility());
		Post bare = new Post();
		bare.title = "Notice";
		// Passing that row as the convert view to an adapter holding a post without media must
		// hide the image, so a reused row never keeps the previous picture.
		new ArticlesAdapter(home, new ArrayList<Post>(Arrays.asList(bare))).getView(0, row, list);
		assertEquals(View.GONE, row.findViewById(R.id.img_art).getVisibility());
	}

	@Test
	public void aPullRefreshesOnlyFromTheTopOfTheList() throws Exception {
		HomepageActivity home = startApp();
		CustomSwipeRefreshLayout swipe = (CustomSwipeRefreshLayout) home.findViewById(R.id.swipe_container);
		waitFor(() -> !swipe.isRefreshing() && shown(home, Config.ALL_POSTS).size() == 10);
		ListView list = list(home, Config.ALL_POSTS);
		// Scrolled to position 5 the list can still scroll up, so a downward pull belongs to the
		// list and starts no refresh.
		list.setSelection(5);
		waitFor(() -> list.getFirstVisiblePosition() == 5);
		assertTrue(swipe.canChildScrollUp());
		drag(swipe, 160, 20, 160, 400);
		assertFalse(swipe.isRefreshing());

		list.setSelection(0);
		waitFor(() -> list.getFirstVisiblePosition() == 0);
		for (int i = 0; i < site.data.getJSONArray("posts").length(); i++) {
			JSONObject post = site.data.getJSONArray("posts").getJSONObject(i);
			// Post 52 comes first in the all-posts list, so renaming it on the site shows whether
			// the refresh fetched new data.
			if (post.getInt("id") == 52) {
				post.put("title", "Photography winners on show");
			}
		}
		drag(swipe, 160, 20, 160, 400);
		assertTrue(swipe.isRefreshing());
		// Under Robolectric no frame is drawn, so the pull's animation never ends: call its listener as it would.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
		waitFor(() -> !swipe.isRefreshing() && ((Post) list(home, Config.ALL_POSTS).getAdapter().getItem(0)).getTitle().equals("Photography winners on show"));
	}

	@Test
	public void withTabsOffSwipingStaysAndTheMenuMovesThePager() throws Exception {
		site.data.getJSONObject("settings").put("show-android-cat-tabs", false);
		HomepageActivity home = startApp();
		assertEquals(ActionBar.NAVIGATION_MODE_STANDARD, home.getActionBar().getNavigationMode());
		CustomViewPager pager = (CustomViewPager) home.findViewById(R.id.pager);
		drag(pager, 280, 100, 20, 100);
		assertEquals(0, pager.getCurrentItem());

		menuRow(home, "Sports");
		assertEquals(2, pager.getCurrentItem());
		waitFor(() -> shown(home, "sports").equals(Arrays.asList(42, 48, 44, 51)));
	}

	@Test
	public void siteDownWithNothingKeptShowsTheErrorAndRetryLoadsOnceItAnswers() throws Exception {
		// The port is read before the site stops so that it can be restarted at the same address
		// the app uses.
		int port = new URL(RuntimeEnvironment.getApplication().getString(R.string.root_url)).getPort();
		site.stop();
		online(false);
		HomepageActivity home = startApp();
		View error = home.findViewById(R.id.layout_error);
		waitFor(() -> error.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, home.findViewById(R.id.layout_content).getVisibility());

		// While offline, a retry only shows the error_internet toast and the error layout stays.
		home.findViewById(R.id.btn_retry_connection).performClick();
		assertEquals(home.getString(R.string.error_internet), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, error.getVisibility());

		online(true);
		site = SiteServer.start(port);
		home.findViewById(R.id.btn_retry_connection).performClick();
		// Once the site answers again, one retry hides the error and fills the first list.
		waitFor(() -> error.getVisibility() == View.GONE && shown(home, Config.ALL_POSTS).size() == 10);
		assertEquals(View.VISIBLE, home.findViewById(R.id.layout_content).getVisibility());
	}

	@Test
	public void staticHomePageShowsTheSitesPageAndTheMenuSwitchesToTheLists() throws Exception {
		// A page-type home makes the homepage load page 100 through PLUGIN's get_page.php in its
		// WebView, with tabs off.
		site.data.getJSONObject("settings").put("home_page_type", "page").put("home_page_id", 100);
		HomepageActivity home = startApp();
		MLWebView web = (MLWebView) home.findViewById(R.id.home_webview);
		String url = home.getString(R.string.root_url) + PLUGIN + "/get_page.php?page_ID=100";
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(ActionBar.NAVIGATION_MODE_STANDARD, home.getActionBar().getNavigationMode());

		assertEquals(Arrays.asList("All posts", "Articles", "News"), menuTitles(home).subList(0, 3));
		// Picking a category in the menu hides the home WebView and brings the tabs back; All
		// posts returns to the static page.
		menuRow(home, "Articles");
		assertEquals(View.INVISIBLE, web.getVisibility());
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, home.getActionBar().getNavigationMode());
		menuRow(home, "All posts");
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(ActionBar.NAVIGATION_MODE_STANDARD, home.getActionBar().getNavigationMode());
	}

	@Test
	public void staticHomeUrlLoadsTheGivenAddress() throws Exception {
		site.data.getJSONObject("settings").put("home_page_type", "url").put("home_page_url", "/contact/");
		HomepageActivity home = startApp();
		// A relative home_page_url is loaded against the site's base address.
		assertEquals(site.baseUrl() + "/contact/", shadowOf((MLWebView) home.findViewById(R.id.home_webview)).getLastLoadedUrl());
	}

	@Test
	public void leftMenuRowsOpenWhatTheirTypeSays() throws Exception {
		HomepageActivity home = startApp();
		// Each row's type decides what a tap does: a category moves the pager and the tab, a page
		// opens PageActivity with its index, and a link opens WebActivity.
		assertEquals(Arrays.asList("All posts", "News", "Sports", "Culture", "About", "Contact", "Events", "Favourites", "Email",
				"Settings"), menuTitles(home));
		menuRow(home, "Culture");
		assertEquals(3, ((CustomViewPager) home.findViewById(R.id.pager)).getCurrentItem());
		assertEquals(3, home.getActionBar().getSelectedNavigationIndex());

		Intent page = menuRow(home, "Contact");
		assertEquals(PageActivity.class.getName(), page.getComponent().getClassName());
		// Contact's index extra is 1, and the from-menu flag is set as well.
		assertEquals(1, page.getIntExtra(PageActivity.EXTRA_INDEX_PAGE, -1));
		assertTrue(page.getBooleanExtra(PageActivity.EXTRA_IS_FROM_MENU, false));
		Intent link = menuRow(home, "Events");
		assertEquals(WebActivity.class.getName(), link.getComponent().getClassName());
		WebActivity web = Robolectric.buildActivity(WebActivity.class, link).setup().get();
		assertEquals("https://example.org/events", shadowOf((MLWebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals(0xff2d3e50, barColour(web));
		assertEquals(FavoritesActivity.class.getName(), menuRow(home, "Favourites").getComponent().getClassName());
		Intent mail = menuRow(home, "Email");
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertTrue(mail.getDataString().startsWith("mailto:" + home.getString(R.string.email)));
		assertEquals(SettingsActivity.class.getName(), menuRow(home, "Settings").getComponent().getClassName());

		((SearchView) home.findViewById(R.id.txt_search)).setQuery("harbour", true);
		Intent search = shadowOf(home).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("harbour", search.getStringExtra(SearchActivity.EXTRA_SEARCH));
	}

	// ---- helpers ----

	/** The ListView of the category with that slug in the homepage pager, once its page is built. */
	static ListView list(FragmentActivity home, String slug) {
		// Fragments whose view is still null are skipped, since their page isn't built yet.
		for (Fragment f : fragments(home)) {
			if (f instanceof ListPostFragment && f.getView() != null && slug.equals(category(f).getSlug())) {
				// The fragment's view is either the ListView itself or a container whose first
				// child is the list.
				return (ListView) (f.getView() instanceof ListView ? f.getView() : ((ViewGroup) f.getView()).getChildAt(0));
			}
		}
		// Null means no built page has that slug; shown turns that into an empty list.
		return null;
	}

	private static List<Fragment> fragments(FragmentActivity home) {
		List<Fragment> fragments = home.getSupportFragmentManager().getFragments();
		// The fragment manager's list can be null before any fragment is added, so an empty list
		// stands in to keep the loops simple.
		return fragments == null ? new ArrayList<Fragment>() : fragments;
	}

	private static Category category(Fragment f) {
		// Each page fragment carries its Category as a serialized argument under
		// ListPostFragment.SERIALIZATION.
		return (Category) f.getArguments().getSerializable(ListPostFragment.SERIALIZATION);
	}

	private static boolean loaded(FragmentActivity home, String slug) {
		for (Fragment f : fragments(home)) {
			// Unlike list, this checks only the Category in the fragment's arguments, so the
			// page's view need not exist yet.
			if (f instanceof ListPostFragment && slug.equals(category(f).getSlug()) && category(f).loaded) {
				return true;
			}
		}
		return false;
	}

	/** The ids of the posts that category's list shows. */
	static List<Integer> shown(FragmentActivity home, String slug) {
		List<Integer> ids = new ArrayList<Integer>();
		ListView list = list(home, slug);
		ListAdapter adapter = list == null ? null : list.getAdapter();
		// An empty result comes back when the page isn't built or has no adapter yet, so a wait
		// can repeat the comparison until the ids arrive.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			ids.add(((Post) adapter.getItem(i)).getId());
		}
		return ids;
	}

	/** The row the homepage's first list draws for that position. */
	private static View row(HomepageActivity home, int position) {
		ListView list = list(home, Config.ALL_POSTS);
		// A null convert view makes the adapter build a fresh row rather than reuse one already on
		// screen.
		return list.getAdapter().getView(position, null, list);
	}

	/** A finger drawn across the view in ten steps. */
	static void drag(View view, float x0, float y0, float x1, float y1) {
		// The drag is a down at t, then ten moves 10 ms apart along a straight line, then an up at
		// t+110. For x from 280 to 20, the fifth move lands at 280 + (20 − 280) × 5/10 = 150.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, y1, 0));
	}
}
