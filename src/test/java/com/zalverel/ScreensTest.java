/*
 * Robolectric tests for the screens reached from the left menu: pages and their child pages,
 * search, favourites and settings. Each test starts the app, follows the intent a menu row or
 * search field produces, builds that activity from it, and polls with waitFor until the screen has
 * loaded data or shown its error. The shared site server's JSON data and the online() switch are
 * changed during tests to drive offline, cache and settings cases.
 */
package com.zalverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.zalverel.activity.ArticleActivity;
import com.zalverel.activity.FavoritesActivity;
import com.zalverel.activity.HomepageActivity;
import com.zalverel.activity.PageActivity;
import com.zalverel.activity.SearchActivity;
import com.zalverel.activity.SettingsActivity;
import com.zalverel.activity.SplashScreenActivity;
import com.zalverel.config.Config;
import com.zalverel.object.Post;
import com.zalverel.sqlite.CacheTable;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.MySharedPreferences;
import com.obtetec.android.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** The page, search, favourites and settings screens, each started from the left menu. */
public class ScreensTest extends AppTestCase {

	@Test
	public void aPageFromTheMenuShowsItsHtmlAndItsChildRowOpensTheChild() throws Exception {
		HomepageActivity home = startApp();
		PageActivity about = page(menuRow(home, "About"));
		// The page takes its title from the menu row and shows the page's HTML.
		assertEquals("About", about.getActionBar().getTitle().toString());
		assertTrue(html(about).contains("This site covers news, sports and culture"));
		ListView children = (ListView) about.findViewById(R.id.list_children);
		assertEquals(1, children.getAdapter().getCount());
		// The child list has one row, the title of the About page's child.
		assertEquals("Team", children.getAdapter().getItem(0));

		// A click on position 0 opens the child through the app's own intent.
		children.performItemClick(null, 0, 0);
		PageActivity team = page(shadowOf(about).getNextStartedActivity());
		assertEquals("Team", team.getActionBar().getTitle().toString());
		assertTrue(html(team).contains("Clara Jensen edits the site"));

		Intent news = menuRow(team, "News");
		// A homepage menu row carries the tab to select, 1 for News, and the homepage opens its
		// pager on that tab.
		assertEquals(1, news.getIntExtra(HomepageActivity.EXTRA_TAB_SELECTED, -1));
		assertEquals(1, ((ViewPager) openHomepage(news).findViewById(R.id.pager)).getCurrentItem());

		// a site without hierarchical pages lists no children
		site.data.getJSONObject("settings").put("enable_hierarchical_pages", false);
		// Reloads the settings from the server so the changed flag takes effect before the next
		// page opens.
		CommonFunctions.getSettings(home);
		assertNull(((ListView) page(menuRow(home, "About")).findViewById(R.id.list_children)).getAdapter());
	}

	@Test
	public void offlineAPageComesFromTheCacheAndOneNeverFetchedShowsTheErrorUntilRetry() throws Exception {
		HomepageActivity home = startApp();
		CacheTable cache = new CacheTable(home);
		// Waits until page 102 is in the cache, opening and closing the table on each poll so no
		// handle is left open.
		waitFor(() -> {
			cache.open();
			try {
				return cache.getContent(1, 102) != null;
			} finally {
				cache.close();
			}
		});
		// Page 103 is added to the server only after the caching and before going offline, so it
		// is never fetched.
		site.data.getJSONArray("pages").put(new JSONObject("{id: 103, parent: 0, title: Jobs, path: '/jobs/', content: '<p>We are hiring.</p>'}"));
		online(false);
		PageActivity contact = page(menuRow(home, "Contact"));
		assertTrue(html(contact).contains("Write to <a href"));
		// Contact comes from the cache with no error shown.
		assertEquals(View.GONE, contact.findViewById(R.id.layout_error).getVisibility());

		WebView web = (WebView) contact.findViewById(R.id.page_webview);
		// An id link to the uncached page opens a PageActivity that can only show its error.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, site.baseUrl() + "/?page_id=103");
		PageActivity jobs = page(shadowOf(contact).getNextStartedActivity());
		assertEquals(View.VISIBLE, jobs.findViewById(R.id.layout_error).getVisibility());
		// No HTML was given to the web view at all.
		assertNull(html(jobs));

		online(true);
		jobs.findViewById(R.id.btn_retry_connection).performClick();
		// The retry online fetches the page, which arrives later, so the test polls for it.
		waitFor(() -> html(jobs) != null);
		assertEquals(View.GONE, jobs.findViewById(R.id.layout_error).getVisibility());
		assertTrue(html(jobs).contains("We are hiring."));

		// a page is fetched off the UI thread, so a site that does not answer leaves the screen free
		Intent slow = new Intent(home, PageActivity.class).putExtra(PageActivity.EXTRA_ID, 104).putExtra(PageActivity.EXTRA_URL, silentServer() + "/");
		assertQuick(() -> {
			Robolectric.buildActivity(PageActivity.class, slow).setup();
			// Runs the main looper for 100 ms. assertQuick fails if building the screen or its
			// looper work waits on the server.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return null;
		});
	}

	@Test
	public void aSearchFromTheMenuListsTheMatchingPostsAndARowOpensItsArticle() throws Exception {
		HomepageActivity home = startApp();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, search(home, "harbour")).setup().get();
		ListView list = (ListView) search.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null);
		// Two posts match, listed 46 then 41.
		assertEquals(Arrays.asList(46, 41), ids(list));
		// The search is sent to analytics as an event with category "search" and the words as its
		// action.
		assertTrue(tracked("search", "harbour"));

		list.performItemClick(null, 1, 1);
		Intent article = shadowOf(search).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(ArticleActivity.ACTIVITY_SEARCH, article.getStringExtra(ArticleActivity.EXTRA_ACT));
		// The row at position 1 is post 41, kept in SearchActivity's static mCurrentArticle for
		// the article screen to read.
		assertEquals(41, SearchActivity.mCurrentArticle.getId());

		// its drawer holds the left menu, whose search field searches again
		assertEquals(menuTitles(home), menuTitles(search));
		// Searching from the search screen yields an intent carrying the new words in
		// EXTRA_SEARCH.
		assertEquals("museum", search(search, "museum").getStringExtra(SearchActivity.EXTRA_SEARCH));
	}

	@Test
	public void aSearchSaysWhenNothingMatchesAndWhenTheConnectionIsGone() throws Exception {
		HomepageActivity home = startApp();
		assertEquals(home.getString(R.string.search_no_results), searchMessage(search(home, "zeppelin")));
		Intent search = search(home, "harbour");
		// The intent is built online, and the connection drops before the search screen runs it.
		online(false);
		assertEquals(home.getString(R.string.error_internet), searchMessage(search));
	}

	@Test
	public void starredPostsAreListedNewestFirstAndUnstarringOneRemovesIt() throws Exception {
		HomepageActivity home = startApp();
		// Waits for all ten rows so the rows used below exist.
		waitFor(() -> HomepageTest.shown(home, Config.ALL_POSTS).size() == 10);
		ActivityController<FavoritesActivity> favourites = Robolectric.buildActivity(FavoritesActivity.class,
				menuRow(home, "Favourites")).setup();
		TextView message = (TextView) favourites.get().findViewById(R.id.txt_message);
		assertEquals(View.VISIBLE, message.getVisibility());
		assertEquals(home.getString(R.string.favorites_none), message.getText().toString());

		// The favourites screen is paused during the starring and resumed after, so its list is
		// rebuilt on resume.
		favourites.pause();
		ArticleActivity starred = article(home, 4);
		star(starred);
		View icon = ReadingTest.actionView(starred, R.string.action_favorite);
		// The action's icon switches to the filled star once the post is starred.
		assertEquals(R.drawable.ic_star_on, shadowOf(((TextView) icon).getCompoundDrawables()[0]).getCreatedFromResId());
		star(article(home, 0));
		favourites.resume();
		ListView list = (ListView) favourites.get().findViewById(R.id.list);
		// Post 52, starred second, is listed before 41.
		assertEquals(Arrays.asList(52, 41), ids(list));
		assertEquals(View.GONE, message.getVisibility());
		// The assertion's message explains why no intent is expected.
		assertNull("its own menu row only closes the drawer", menuRow(favourites.get(), "Favourites"));

		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(favourites.get()).getNextStartedActivity();
		assertEquals(ArticleActivity.ACTIVITY_FAVORITES, open.getStringExtra(ArticleActivity.EXTRA_ACT));
		assertEquals(52, FavoritesActivity.mCurrentArticle.getId());
		favourites.pause();
		// Clicking the star again on an already starred post unstars it, and on resume the list
		// drops it.
		star(Robolectric.buildActivity(ArticleActivity.class, open).setup().get());
		favourites.resume();
		assertEquals(Arrays.asList(41), ids(list));
	}

	@Test
	public void settingsShowTheStoredChoicesAndExtendedRowsAppearOnTheHomepage() throws Exception {
		ActivityController<HomepageActivity> home = launch();
		waitFor(() -> firstRow(home.get()) != null);
		// Extended view is off by default, so rows have no excerpt.
		assertNull(firstRow(home.get()).findViewById(R.id.txt_excerpt));

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, menuRow(home.get(), "Settings")).setup().get();
		CheckBox extended = (CheckBox) settings.findViewById(R.id.check_extended_view);
		CheckBox push = (CheckBox) settings.findViewById(R.id.check_push);
		assertFalse(extended.isChecked());
		// Push starts checked, extended view unchecked.
		assertTrue(push.isChecked());
		extended.performClick();
		push.performClick();
		MySharedPreferences preferences = new MySharedPreferences(settings);
		// Each click is stored at once, and a new preferences object reads the changed values.
		assertTrue(preferences.getPreferencesView());
		assertFalse(preferences.getPreferencesPush());
		assertFalse(preferences.getPreferencesAll());
		SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class, menuRow(home.get(), "Settings")).setup().get();
		// A second settings screen shows the stored choices, not the defaults.
		assertTrue(((CheckBox) again.findViewById(R.id.check_extended_view)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.check_push)).isChecked());
		assertEquals(0xff2d3e50, barColour(again));

		// Leaving and resuming the homepage rebuilds its rows with the extended view now on.
		home.pause().resume();
		waitFor(() -> firstRow(home.get()) != null && firstRow(home.get()).findViewById(R.id.txt_excerpt) != null);
		TextView excerpt = (TextView) firstRow(home.get()).findViewById(R.id.txt_excerpt);
		assertEquals(View.VISIBLE, excerpt.getVisibility());
		assertEquals("Fishing boats in the fog won the contest.", excerpt.getText().toString());
	}

	// ---- helpers ----

	/** The launcher followed to the homepage, kept under its controller so that the homepage can be left and resumed. */
	private static ActivityController<HomepageActivity> launch() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// One-slot array so the lambda can hand back the intent the splash screen started.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		return Robolectric.buildActivity(HomepageActivity.class, next[0]).setup();
	}

	private static View firstRow(HomepageActivity home) {
		ListView list = HomepageTest.list(home, Config.ALL_POSTS);
		// Null until the list exists; getChildAt(0) is null while it has no rows.
		return list == null ? null : list.getChildAt(0);
	}

	/** Starts a PageActivity from the intent the app built, and waits until it shows its page or its error. */
	private static PageActivity page(Intent intent) throws Exception {
		assertEquals(PageActivity.class.getName(), intent.getComponent().getClassName());
		PageActivity page = Robolectric.buildActivity(PageActivity.class, intent).setup().get();
		// Done when either the HTML arrives or the error shows, so both offline and online tests
		// can use it.
		waitFor(() -> html(page) != null || page.findViewById(R.id.layout_error).getVisibility() == View.VISIBLE);
		return page;
	}

	/** The HTML the page's web view was given, or null. */
	private static String html(PageActivity page) {
		ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) page.findViewById(R.id.page_webview)).getLastLoadDataWithBaseURL();
		return data == null ? null : data.data;
	}

	/** Submits the words in the homepage's menu search field; gives the intent it started. */
	private static Intent search(Activity screen, String words) {
		((SearchView) screen.findViewById(R.id.txt_search)).setQuery(words, true);
		return shadowOf(screen).getNextStartedActivity();
	}

	private static String searchMessage(Intent intent) throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		TextView message = (TextView) search.findViewById(R.id.txt_message);
		waitFor(() -> message.getVisibility() == View.VISIBLE);
		// A message case must leave the list without an adapter.
		assertNull(((ListView) search.findViewById(R.id.list)).getAdapter());
		return message.getText().toString();
	}

	/** Opens the article of that row of the homepage's first list. */
	private static ArticleActivity article(HomepageActivity home, int row) {
		ListView list = HomepageTest.list(home, Config.ALL_POSTS);
		list.performItemClick(null, row, row);
		// The article is built from the intent the homepage started for that row.
		return Robolectric.buildActivity(ArticleActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	private static void star(ArticleActivity article) {
		// The same menu item stars and unstars.
		shadowOf(article).clickMenuItem(R.id.action_favorite);
	}

	private static List<Integer> ids(ListView list) {
		List<Integer> ids = new ArrayList<Integer>();
		ListAdapter adapter = list.getAdapter();
		// A null adapter gives an empty list.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			ids.add(((Post) adapter.getItem(i)).getId());
		}
		return ids;
	}

	private static boolean tracked(String category, String action) {
		Context app = RuntimeEnvironment.getApplication();
		for (Map<String, String> hit : GoogleAnalytics.getInstance(app).getTracker(app.getString(R.string.google_analytics_id)).getSentHits()) {
			// "&ec" and "&ea" are the hit parameters for event category and action.
			if (category.equals(hit.get("&ec")) && action.equals(hit.get("&ea"))) {
				return true;
			}
		}
		return false;
	}
}
