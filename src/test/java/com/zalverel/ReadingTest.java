/*
 * Robolectric tests for the reading screens that follow a tap on a post row. Most tests get a
 * settled homepage from settledApp, open an ArticleActivity with openRow, and drive its web view
 * through the shadow's hook points: the hit-test result, the WebViewClient's
 * shouldOverrideUrlLoading, and the object registered as "jsInterface". Each test then checks the
 * Intent the screen starts next, the data handed to loadDataWithBaseURL, or the requests queued on
 * the shadow DownloadManager. The site server field site, the connection switch online(), and the
 * static g_instance of Utils.ZalverelDownloadManager are shared between tests. g_instance is
 * cleared before a test's first download.
 */
package com.zalverel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.zalverel.activity.ArticleActivity;
import com.zalverel.activity.ArticleFragment;
import com.zalverel.activity.BrowserActivity;
import com.zalverel.activity.HomepageActivity;
import com.zalverel.activity.ImagePagerActivity;
import com.zalverel.activity.PageActivity;
import com.zalverel.activity.SingleArticleActivity;
import com.zalverel.object.Post;
import com.zalverel.sqlite.CacheTable;
import com.zalverel.tools.MLWebView;
import com.zalverel.tools.Utils;
import com.obtetec.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import site.SiteServer;

/**
 * The article pager from a list row, the single article from a site link,
 * link routing, the image gallery and the in-app browser.
 */
public class ReadingTest extends AppTestCase {

	/**
	 * Path of the site's plugin, appended to root() to build the post and page endpoint URLs that
	 * the app must request.
	 */
	private static final String PLUGIN = "/wp-content/plugins/zalverel-mobile-app-plugin";

	@Test
	public void rowOpensTheArticleWithThatPostsContent() throws Exception {
		ArticleActivity article = openRow(settledApp(), 50);
		ViewPager pager = (ViewPager) article.findViewById(R.id.pager);
		// The pager holds ten pages and opens on index 1, not 0, so the page shown is chosen by
		// the tapped row, not by the start of the list.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(10, pager.getAdapter().getCount());
		assertEquals("<p>Cold and dry on Saturday, with snow showers expected from Sunday afternoon.</p>", loadedData(pageWebView(article)));

		// pages swiped out of range leave the pager, so coming back holds each page once
		pager.setCurrentItem(6);
		pager.setCurrentItem(1);
		// After a jump to page 6 and back, only page 1 and its neighbours 0 and 2 stay attached.
		// ViewPager keeps one page on each side by default, so duplicates left from the visit to 6
		// would push this count above three.
		assertEquals(3, pager.getChildCount());

		// an article fragment hands the post's HTML to its page whole
		Post post = new Post();
		post.setContent("<p>Room #3 is 100% café</p>");
		ArticleFragment fragment = new ArticleFragment();
		fragment.setmNewsArticle(post);
		article.getSupportFragmentManager().beginTransaction().add(fragment, null).commit();
		// Runs the add at once so that getView() is non-null before the assertion reads the
		// fragment's web view.
		article.getSupportFragmentManager().executePendingTransactions();
		// The content holds '#', '%' and a non-ASCII letter. These are the characters that URL
		// encoding or fragment splitting would change, so equality shows the HTML reaches the web
		// view unaltered.
		assertEquals(post.getContent(), loadedData((WebView) fragment.getView().findViewById(R.id.txt_descr_art)));
	}

	@Test
	public void anArticleOpenedWithoutTheHomeScreensDataGoesHome() throws Exception {
		// The intent carries only the search marker and no post data, and each screen is only
		// created, not resumed.
		Intent intent = new Intent().putExtra(ArticleActivity.EXTRA_ACT, ArticleActivity.ACTIVITY_SEARCH);
		for (Activity screen : new Activity[] { Robolectric.buildActivity(ArticleActivity.class, intent).create().get(),
				Robolectric.buildActivity(SingleArticleActivity.class, intent).create().get() }) {
			assertTrue(screen.isFinishing());
			// Each screen both finishes itself and names HomepageActivity as its next activity.
			assertEquals(HomepageActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void leavingAFullScreenVideoGivesBackTheDrawer() throws Exception {
		ArticleActivity article = openRow(settledApp(), 47);
		// The single article is built from the intent the article screen produced for the link, so
		// it opens the way a real tap opens it.
		SingleArticleActivity single = Robolectric.buildActivity(SingleArticleActivity.class,
				follow(article, pageWebView(article), root() + "/?p=43")).setup().get();
		for (Activity screen : new Activity[] { article, single }) {
			WebView web = screen == article ? pageWebView(article) : (WebView) single.findViewById(R.id.txt_article);
			View drawer = screen.findViewById(R.id.drawer_layout);
			// A fresh View with an empty callback stands in for the page entering full screen.
			// After this the drawer layout can no longer be found in the window.
			shadowOf(web).getWebChromeClient().onShowCustomView(new View(screen), () -> {});
			assertNull(screen.findViewById(R.id.drawer_layout));
			screen.onBackPressed();
			// Back must leave full screen, not close the screen, and it must put back the same
			// drawer instance as the parent of content_frame.
			assertFalse(screen.isFinishing());
			assertSame(drawer, screen.findViewById(R.id.drawer_layout));
			assertSame(drawer, screen.findViewById(R.id.content_frame).getParent());
		}
	}

	@Test
	public void pLinkOpensTheSingleArticleForThatId() throws Exception {
		ArticleActivity article = openRow(settledApp(), 47);
		Intent intent = follow(article, pageWebView(article), root() + "/?p=43");
		assertEquals(SingleArticleActivity.class.getName(), intent.getComponent().getClassName());
		// The post id comes from the p query parameter of the link, 43 here; 0 would mean the
		// extra is missing.
		assertEquals(43, intent.getIntExtra(SingleArticleActivity.EXTRA_ID, 0));
		SingleArticleActivity single = Robolectric.buildActivity(SingleArticleActivity.class, intent).setup().get();
		// The single article loads the post from the plugin's post.php, asking by id and with
		// fullcontent=true.
		assertEquals(root() + PLUGIN + "/post/post.php?post_id=43&fullcontent=true",
				shadowOf((WebView) single.findViewById(R.id.txt_article)).getLastLoadedUrl());
		// the post came from the site by its id: its comment count is post 43's
		assertEquals("1", ((TextView) single.getWindow().getDecorView().findViewById(R.id.comments)).getText().toString());
	}

	@Test
	public void tappedImageOpensTheGalleryAtThatImage() throws Exception {
		ArticleActivity article = openRow(settledApp(), 43);
		MLWebView web = pageWebView(article);
		String small = root() + "/wp-content/uploads/museum-wing-300x200.png";
		String large = root() + "/wp-content/uploads/museum-wing-full.png";
		// The page links its thumbnail to the full-size file. The tests below rely on this link
		// and image pair.
		assertTrue(loadedData(web).contains("<a href=\"" + large + "\"><img src=\"" + small + "\""));

		// SRC_IMAGE_ANCHOR_TYPE is an image inside a link. The tap must run the page script whose
		// last call passes the tapped src as the third argument of fillImageArray.
		tapImage(web, WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, small);
		assertTrue(shadowOf(web).getLastEvaluatedJavascript().endsWith("jsInterface.fillImageArray(names.join('\\n'), matches.join('\\n'), \"" + small + "\")"));
		// the link click that came with the tap is swallowed
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, large));
		assertNull(shadowOf(article).peekNextStartedActivity());

		// the page script answers with its one linked image; the post's own image comes first
		((ArticleActivity.JavaScriptInterface) shadowOf(web).getJavascriptInterface("jsInterface")).fillImageArray(large, small, small);
		Intent intent = shadowOf(article).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), intent.getComponent().getClassName());
		// Worked case: one pair (large, small), tapped small. The post's own image is put first,
		// so the gallery is [own, large] and the tapped image lands at index 1.
		assertArrayEquals(new String[] { root() + "/wp-content/uploads/museum-wing.png", large },
				intent.getStringArrayExtra(ImagePagerActivity.EXTRA_IMAGES));
		ViewPager gallery = (ViewPager) ((ViewGroup) Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get()
				.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, gallery.getAdapter().getCount());
		assertEquals(1, gallery.getCurrentItem());

		// the featured image above the text opens it at the post's own image
		String own = root() + "/wp-content/uploads/museum-wing.png";
		((View) web.getParent()).findViewById(R.id.article_img).performClick();
		assertTrue(shadowOf(web).getLastEvaluatedJavascript().endsWith("\"" + own + "\")"));
		((ArticleActivity.JavaScriptInterface) shadowOf(web).getJavascriptInterface("jsInterface")).fillImageArray(large, small, own);
		assertEquals(0, shadowOf(article).getNextStartedActivity().getIntExtra(ImagePagerActivity.EXTRA_POSITION, -1));

		// a link address with a comma before the tapped image keeps the pairs in step
		((ArticleActivity.JavaScriptInterface) shadowOf(web).getJavascriptInterface("jsInterface"))
				.fillImageArray(root() + "/?s=harbour,plan\n" + large, own + "\n" + small, small);
		assertEquals(1, shadowOf(article).getNextStartedActivity().getIntExtra(ImagePagerActivity.EXTRA_POSITION, -1));

		// a pinch that ends over an image is no tap
		long now = SystemClock.uptimeMillis();
		web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// A second finger goes down before the tap's up event. The last script must still end with
		// own from the featured-image click, which shows that the tap ran no new script.
		web.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_POINTER_DOWN, 10, 10, 0));
		tapImage(web, WebView.HitTestResult.IMAGE_TYPE, small);
		assertTrue(shadowOf(web).getLastEvaluatedJavascript().endsWith("\"" + own + "\")"));
	}

	@Test
	public void longPressOnAnImageSavesIt() throws Exception {
		// Clears the download manager singleton so this test's requests are counted from zero.
		setStatic(Utils.ZalverelDownloadManager.class, "g_instance", null);
		ArticleActivity article = openRow(settledApp(), 43);
		String image = root() + "/wp-content/uploads/museum-wing-300x200.png";
		longPressImage(article, pageWebView(article), image);
		// The toast shows that the article screen queued the save.
		assertEquals(article.getString(R.string.downloading), ShadowToast.getTextOfLatestToast());

		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
				follow(article, pageWebView(article), MLWebView.EXTERNAL_LINK_PREFIX + other() + "/")).setup().get();
		longPressImage(browser, (WebView) browser.findViewById(R.id.browser), other() + "/wp-content/uploads/ferry.png");
		DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
		// The two saves are queued in order, each with the exact address that was long-pressed.
		assertEquals(2, shadowOf(downloads).getRequestCount());
		assertEquals(Uri.parse(image), shadowOf(shadowOf(downloads).getRequest(0)).getUri());
		assertEquals(Uri.parse(other() + "/wp-content/uploads/ferry.png"), shadowOf(shadowOf(downloads).getRequest(1)).getUri());

		// without a connection nothing is saved
		online(false);
		longPressImage(browser, (WebView) browser.findViewById(R.id.browser), other() + "/wp-content/uploads/jazz-stage.png");
		assertEquals(browser.getString(R.string.image_not_saved), ShadowToast.getTextOfLatestToast());
		// The count stays at two, so the offline press queued nothing.
		assertEquals(2, shadowOf(downloads).getRequestCount());

		// the save entry is known by its text, whichever string object holds it
		SingleArticleActivity single = Robolectric.buildActivity(SingleArticleActivity.class,
				follow(article, pageWebView(article), root() + "/?p=43")).setup().get();
		// new String gives an object equal to the resource text but not the same reference. Each
		// screen must still report the item as handled.
		assertTrue(article.onContextItemSelected(new ContextMenuBuilder(article).add(new String(article.getString(R.string.save_image)))));
		assertTrue(single.onContextItemSelected(new ContextMenuBuilder(single).add(new String(single.getString(R.string.save_image)))));
	}

	@Test
	public void singleArticleImagesReachTheGalleryOrTheirLink() throws Exception {
		ArticleActivity article = openRow(settledApp(), 47);
		SingleArticleActivity single = Robolectric.buildActivity(SingleArticleActivity.class,
				follow(article, pageWebView(article), root() + "/?p=43")).setup().get();
		MLWebView web = (MLWebView) single.findViewById(R.id.txt_article);
		Object js = shadowOf(web).getJavascriptInterface("jsInterface");

		String small = root() + "/wp-content/uploads/museum-wing-300x200.png";
		String large = root() + "/wp-content/uploads/museum-wing-full.png";
		((SingleArticleActivity.JavaScriptInterface) js).fillImageArray(large, small, small);
		Intent intent = shadowOf(single).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getStringArrayExtra(ImagePagerActivity.EXTRA_IMAGES).length);
		assertEquals(1, intent.getIntExtra(ImagePagerActivity.EXTRA_POSITION, -1));

		// an image linking to a page follows the link instead
		((SingleArticleActivity.JavaScriptInterface) js).fillImageArray(root() + "/?page_id=100", small, small);
		intent = shadowOf(single).getNextStartedActivity();
		assertEquals(PageActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(100, intent.getIntExtra(PageActivity.EXTRA_ID, 0));

		// a link address with a comma before the tapped image keeps the pairs in step
		((SingleArticleActivity.JavaScriptInterface) js).fillImageArray(root() + "/?s=harbour,plan\n" + large, large + "\n" + small, small);
		assertEquals(1, shadowOf(single).getNextStartedActivity().getIntExtra(ImagePagerActivity.EXTRA_POSITION, -1));
	}

	@Test
	public void siteLinksRouteToPagesAndPostsByIdOrPermalink() throws Exception {
		ArticleActivity article = openRow(settledApp(), 47);
		MLWebView web = pageWebView(article);
		// Post 47's HTML already holds the page_id link, so following it is what a reader's tap
		// would do.
		assertTrue(loadedData(web).contains("<a href=\"" + root() + "/?page_id=102\">"));

		Intent page = follow(article, web, root() + "/?page_id=102");
		assertEquals(PageActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(102, page.getIntExtra(PageActivity.EXTRA_ID, 0));
		// The page URL is built from the plugin path and get_page.php with page_ID, using this
		// spelling of the parameter.
		assertEquals(root() + PLUGIN + "/get_page.php?page_ID=102", page.getStringExtra(PageActivity.EXTRA_URL));

		// other site links are looked up by permalink
		page = follow(article, web, root() + "/about/team/");
		assertEquals(PageActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(101, page.getIntExtra(PageActivity.EXTRA_ID, 0));
		Intent post = follow(article, web, root() + "/2026/11/museum-modern-art-wing/");
		assertEquals(SingleArticleActivity.class.getName(), post.getComponent().getClassName());
		assertEquals(43, post.getIntExtra(SingleArticleActivity.EXTRA_ID, 0));

		// a site link that is neither loads in place
		String archive = root() + "/category/news/";
		// The client reports the link as handled, then loads it in the same web view later, so the
		// test polls for the loaded URL instead of reading it at once.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, archive));
		waitFor(() -> archive.equals(shadowOf(web).getLastLoadedUrl()));
		assertNull(shadowOf(article).peekNextStartedActivity());
	}

	@Test
	public void otherLinksGoToMailAnAppTheWebViewOrADownload() throws Exception {
		ArticleActivity article = openRow(settledApp(), 47);
		MLWebView web = pageWebView(article);

		// A mailto link becomes ACTION_SEND: the address goes into the EXTRA_EMAIL array and the
		// subject comes from the query.
		Intent mail = follow(article, web, "mailto:editors@example.org?subject=Tip");
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "editors@example.org" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Tip", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// an app that claims the link gets it
		String video = "http://127.0.0.1:1/video/regional-final";
		ResolveInfo player = new ResolveInfo();
		player.activityInfo = new ActivityInfo();
		player.activityInfo.packageName = "org.example.player";
		player.activityInfo.name = "Player";
		// Registers a handler for ACTION_VIEW on this exact Uri, so the package manager reports an
		// app that claims the link.
		shadowOf(article.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(video)), player);
		Intent app = follow(article, web, video);
		assertEquals(Intent.ACTION_VIEW, app.getAction());
		// The intent is pinned to the claiming package, not left for the system to resolve.
		assertEquals("org.example.player", app.getPackage());

		// an unmarked link elsewhere stays in the article's web view; its content type is asked for off the UI
		// thread, so a site that does not answer leaves the tap free
		String elsewhere = silentServer() + "/elsewhere";
		assertQuick(() -> shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, elsewhere));
		waitFor(() -> elsewhere.equals(shadowOf(web).getLastLoadedUrl()));
		assertNull(shadowOf(article).peekNextStartedActivity());

		// an application/* answer is offered as a download
		setStatic(Utils.ZalverelDownloadManager.class, "g_instance", null);
		String file = other() + PLUGIN + "/version.php";
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, file));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// The offer dialog names the file from the last path segment of the URL.
		assertTrue(shadowOf(offer).getMessage().toString().contains("version.php"));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the button's click before the download requests are read.
		shadowOf(Looper.getMainLooper()).idle();
		DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(Uri.parse(file), shadowOf(shadowOf(downloads).getRequest(0)).getUri());
	}

	@Test
	public void lazyPostLoadsItsFullContentAndKeepsItForOffline() throws Exception {
		HomepageActivity home = settledApp();
		// Offline before the row opens, so the post's full content cannot be fetched and the page
		// must show its error.
		online(false);
		ArticleActivity article = openRow(home, 49);
		// The error layout sits three parents above the web view, in the page's own root.
		final View error = ((View) pageWebView(article).getParent().getParent().getParent()).findViewById(R.id.layout_error);
		waitFor(() -> error.getVisibility() == View.VISIBLE);
		error.findViewById(R.id.btn_retry_connection).performClick();
		// A retry while still offline only shows the internet error toast.
		assertEquals(article.getString(R.string.error_internet), ShadowToast.getTextOfLatestToast());

		online(true);
		error.findViewById(R.id.btn_retry_connection).performClick();
		final MLWebView web = pageWebView(article);
		// Online, a retry loads the full text, hides the error and writes the post into the cache
		// table.
		waitFor(() -> loadedData(web) != null && loadedData(web).contains("War and rebuilding"));
		assertEquals(View.GONE, error.getVisibility());
		waitFor(() -> cached(49) != null);

		online(false);
		site.stop();
		// With the server stopped and no connection, reopening the same row from the same homepage
		// can only get the text from the cache.
		final MLWebView offline = pageWebView(openRow(home, 49));
		waitFor(() -> loadedData(offline) != null && loadedData(offline).contains("War and rebuilding"));
	}

	@Test
	public void singleArticleRetryFetchesThePostAgain() throws Exception {
		ArticleActivity article = openRow(settledApp(), 47);
		Intent intent = follow(article, pageWebView(article), root() + "/?p=43");
		online(false);
		// The port is kept so the server can be restarted at the address that root() still names.
		int port = new java.net.URL(root()).getPort();
		site.stop();
		SingleArticleActivity single = Robolectric.buildActivity(SingleArticleActivity.class, intent).setup().get();
		View error = single.findViewById(R.id.layout_error);
		// Built while the server is down, the screen shows its error at once.
		assertEquals(View.VISIBLE, error.getVisibility());
		single.findViewById(R.id.btn_retry_connection).performClick();
		assertEquals(single.getString(R.string.error_internet), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, error.getVisibility());

		// The server restarts on the same port, so the intent's URLs reach it again.
		site = SiteServer.start(port);
		online(true);
		single.findViewById(R.id.btn_retry_connection).performClick();
		final MLWebView web = (MLWebView) single.findViewById(R.id.txt_article);
		waitFor(() -> loadedData(web) != null);
		// The retry fetched the post again instead of reusing the failed attempt.
		assertTrue(loadedData(web).contains("Entry to the new wing is free during the first month."));
		assertEquals(View.GONE, error.getVisibility());
	}

	@Test
	@Config(application = BoolsOnApp.class)
	public void limitedSharingOfThePostsImageSendsTheImage() throws Exception {
		// Both flags are turned on through BoolsOnApp before the screen opens, so the share action
		// reads them when it is built.
		BoolsOnApp.ON.add(R.bool.share_image);
		BoolsOnApp.ON.add(R.bool.limited_sharing);
		ArticleActivity article = openRow(settledApp(), 43);
		actionView(article, R.string.action_share).performClick();
		Intent chooser = shadowOf(article).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// With both flags on, the share sends an image instead of text.
		assertEquals("image/*", share.getType());
		// The stream is a file under Pictures named after the post's 600x400 image.
		assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/Pictures/museum-wing-600x400.png"));
	}

	@Test
	public void browserLoadsItsUrlAndFollowsItsHistory() throws Exception {
		ArticleActivity article = openRow(settledApp(), 47);
		String url = other() + "/elsewhere/";
		// links with target=_blank come marked by the article's page script
		Intent intent = follow(article, pageWebView(article), MLWebView.EXTERNAL_LINK_PREFIX + url);
		assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
		WebView web = (WebView) browser.findViewById(R.id.browser);
		ShadowWebView shadow = shadowOf(web);
		// The prefix is stripped, so the browser loads the bare address.
		assertEquals(url, shadow.getLastLoadedUrl());

		// its links load in it, and back and forward walk the history
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, url + "next"));
		assertEquals(url + "next", shadow.getLastLoadedUrl());
		// The two history entries are put on the shadow so the back and forward items have
		// something to walk.
		shadow.pushEntryToHistory(url);
		shadow.pushEntryToHistory(url + "next");
		shadowOf(browser).clickMenuItem(R.id.action_back);
		assertEquals(url, web.getUrl());
		shadowOf(browser).clickMenuItem(R.id.action_forward);
		assertEquals(url + "next", web.getUrl());
	}

	// ---- helpers ----

	private static String root() {
		// Base URL of the site, read from the root_url string resource.
		return RuntimeEnvironment.getApplication().getString(R.string.root_url);
	}

	/** The stand-in under an address that is not the site's. */
	private static String other() {
		// Same server under a different host name, so the app sees its links as outside the site.
		return root().replace("localhost", "127.0.0.1");
	}

	/** The action bar's view of a menu item, by its title. */
	static View actionView(Activity activity, int title) {
		java.util.ArrayList<View> found = new java.util.ArrayList<View>();
		// Action items are found by content description equal to the title. get(0) throws when no
		// view matches.
		activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(title), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		return found.get(0);
	}

	private static String loadedData(WebView web) {
		ShadowWebView.LoadDataWithBaseURL data = shadowOf(web).getLastLoadDataWithBaseURL();
		// Null when loadDataWithBaseURL was never called on this web view.
		return data == null ? null : data.data;
	}

	/** A finger down and up on an image of the page, of that hit type. */
	private static void tapImage(WebView web, int type, String src) {
		// The hit-test result must be set before the touch, because the web view reads it when the
		// finger lifts.
		shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(type, src));
		long now = SystemClock.uptimeMillis();
		web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Down and up at the same point, 50 ms apart, form a tap.
		web.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	/** A long press on an image of the page, and the save entry of the menu it opens. */
	private static void longPressImage(Activity activity, WebView web, String src) {
		shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, src));
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		web.createContextMenu(menu);
		// The first item of the menu the web view builds must be the save entry.
		assertEquals(activity.getString(R.string.save_image), menu.getItem(0).getTitle());
		// Selects it through FEATURE_CONTEXT_MENU, the way the window routes a context-menu
		// choice.
		assertTrue(activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, menu.getItem(0)));
	}

	private static String cached(int postId) {
		CacheTable table = new CacheTable(RuntimeEnvironment.getApplication());
		table.open();
		try {
			return table.getContent(2, postId);
		} finally {
			// Closed in finally so a failed lookup does not leave the table open for later tests.
			table.close();
		}
	}
}
