package com.zalverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.zalverel.activity.ArticleActivity;
import com.zalverel.activity.HomepageActivity;
import com.zalverel.activity.ListPostFragment;
import com.zalverel.activity.SplashScreenActivity;
import com.zalverel.object.Category;
import com.zalverel.object.Post;
import com.zalverel.sqlite.ZalverelDB;
import com.zalverel.tools.AdsController;
import com.zalverel.tools.EventsTracker;
import com.zalverel.tools.MLWebView;
import com.zalverel.tools.Utils;
import com.obtetec.android.R;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import site.SiteServer;

/**
 * Runs the app under Robolectric against the site stand-in on the port that root_url names, and
 * clears the app's process-wide state between tests as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected SiteServer site;

	@Before
	public void startSite() throws Exception {
		resetStatics();
		site = SiteServer.start(new URL(RuntimeEnvironment.getApplication().getString(R.string.root_url)).getPort());
	}

	@After
	public void stopSite() throws Exception {
		BoolsOnApp.ON.clear();
		try {
			settle();
		} finally {
			site.stop();
		}
	}

	/** Runs the main looper until the condition holds, while background tasks work. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits until no AsyncTask of the app runs or waits, its results reached the main thread, and no other thread runs
	 * app code, so that nothing of one test lands in the next (the homepage loads its categories one after another, and
	 * tables are written on threads of their own).
	 */
	public static void settle() throws Exception {
		Executor serial = AsyncTask.SERIAL_EXECUTOR;
		Field active = serial.getClass().getDeclaredField("mActive");
		Field waiting = serial.getClass().getDeclaredField("mTasks");
		active.setAccessible(true);
		waiting.setAccessible(true);
		waitFor(() -> {
			synchronized (serial) {
				if (active.get(serial) != null || !((Collection<?>) waiting.get(serial)).isEmpty()) {
					return false;
				}
			}
			for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
				for (StackTraceElement frame : thread.getValue()) {
					if (thread.getKey() != Thread.currentThread() && frame.getClassName().startsWith("com.zalverel.")) {
						return false;
					}
				}
			}
			return shadowOf(Looper.getMainLooper()).isIdle();
		});
	}

	/** Starts the launcher and follows it to the homepage, as Android would. */
	public static HomepageActivity startApp() throws Exception {
		final Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		return openHomepage(next[0]);
	}

	public static HomepageActivity openHomepage(Intent intent) throws Exception {
		return Robolectric.buildActivity(HomepageActivity.class, intent).setup().get();
	}

	/** The texts of the visible TextViews under the view, in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** The titles of the left menu's rows. */
	public static List<String> menuTitles(Activity activity) {
		ListView menu = (ListView) activity.findViewById(R.id.left_drawer_child);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			titles.add(String.valueOf(((Map<?, ?>) menu.getAdapter().getItem(i)).get("title")));
		}
		return titles;
	}

	/** Taps the left menu's row with that title; gives the activity it started, if any. */
	public static Intent menuRow(Activity activity, String title) throws Exception {
		ListView menu = (ListView) activity.findViewById(R.id.left_drawer_child);
		int row = menuTitles(activity).indexOf(title);
		menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
		waitFor(() -> true);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Connection on (wifi) or off, as the app's ConnectivityManager reports it. */
	public static void online(boolean on) {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** The homepage once it has loaded every category in the background, so no load outlives the test. */
	public static HomepageActivity settledApp() throws Exception {
		HomepageActivity home = startApp();
		waitFor(() -> {
			for (Category cat : HomepageActivity.cat_pages_menu.getList_categories()) {
				if (!cat.loaded) {
					return false;
				}
			}
			return true;
		});
		return home;
	}

	/** Taps the row of the post in the homepage's current list and opens the article it starts. */
	public static ArticleActivity openRow(final HomepageActivity home, final int postId) throws Exception {
		final ListView[] list = new ListView[1];
		waitFor(() -> (list[0] = currentList(home)) != null && rowOf(list[0], postId) >= 0);
		int row = rowOf(list[0], postId);
		list[0].performItemClick(list[0].getAdapter().getView(row, null, list[0]), row, row);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
	}

	private static ListView currentList(HomepageActivity home) {
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof ListPostFragment && f.getView() != null) {
				Category cat = (Category) f.getArguments().getSerializable(ListPostFragment.SERIALIZATION);
				if (cat.getSlug().equals(HomepageActivity.mCurrentCat.getSlug())) {
					return listIn(f.getView());
				}
			}
		}
		return null;
	}

	private static ListView listIn(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView found = listIn(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static int rowOf(ListView list, int postId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Post && ((Post) item).getId() == postId) {
				return i;
			}
		}
		return -1;
	}

	/** The web view of the article's current page. */
	public static MLWebView pageWebView(ArticleActivity article) {
		ViewPager pager = (ViewPager) article.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			MLWebView web = (MLWebView) pager.getChildAt(i).findViewById(R.id.txt_descr_art);
			if (Integer.valueOf(pager.getCurrentItem()).equals(web.getTag())) {
				return web;
			}
		}
		return null;
	}

	/** Follows a link the way the web view's client is asked to, and returns what it started. */
	public static Intent follow(final Activity from, MLWebView web, String url) throws Exception {
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	private static void resetStatics() throws Exception {
		setStatic(ZalverelDB.class, "instance", null);
		setStatic(ZalverelDB.class, "openCounter", 0);
		setStatic(HomepageActivity.class, "cat_pages_menu", null);
		setStatic(HomepageActivity.class, "cat_to_display", null);
		setStatic(HomepageActivity.class, "mCurrentCat", new Category());
		setStatic(HomepageActivity.class, "mCurrentDown", 0);
		setStatic(SplashScreenActivity.class, "cat_pages_menu", null);
		setStatic(Utils.ShakeSensorListener.class, "gShakeListener", null);
		setStatic(Utils.ZalverelDownloadManager.class, "g_instance", null);
		Utils.restartedRegistered = false;
		AdsController.interstitialCounter = 0;
		AdsController.interstitialAdInstance = null;
		AdsController.gGdfpInter = null;
		AdsController.gMopubInter = null;
		setStatic(GoogleAnalytics.class, "instance", null);
		setStatic(EventsTracker.class, "globalTracker", null);
	}

	/**
	 * The address of a server on this machine that takes connections and answers nothing, then drops them after
	 * two seconds: a slow site, which the UI thread must not wait for.
	 */
	public static String silentServer() throws Exception {
		final ServerSocket server = new ServerSocket(0);
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					server.close();
				} catch (IOException e) {
				}
			}
		}, 2000);
		return "http://127.0.0.1:" + server.getLocalPort();
	}

	/** Asserts that the action, which asks a silent server, leaves the UI thread at once. */
	public static void assertQuick(Callable<?> action) throws Exception {
		long start = System.currentTimeMillis();
		action.call();
		assertTrue("the UI thread waited for the site", System.currentTimeMillis() - start < 1000);
	}

	/** The colour of the activity's action bar, as Utils.ActionBarUtils sets it from the site's settings. */
	public static int barColour(Activity activity) throws Exception {
		View container = activity.getWindow().getDecorView().findViewById(activity.getResources().getIdentifier("action_bar_container", "id", "android"));
		Field background = container.getClass().getDeclaredField("mBackground");
		background.setAccessible(true);
		return ((ColorDrawable) background.get(container)).getColor();
	}

	public static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
