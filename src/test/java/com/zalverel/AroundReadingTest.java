/*
 * Drives the app under Robolectric against the local site started by AppTestCase, switching
 * features on per test through BoolsOnApp.ON and reading results from started intents, shadow
 * dialogs and toasts, shared preferences and static fields. Background work is awaited with
 * waitFor or settle, and press and shake idle the main looper so that queued UI work runs before
 * the asserts. The rate-me tests set the RateMeMaybe counters in its preferences directly instead
 * of launching many times.
 */
package com.zalverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.obtetec.android.R;
import com.zalverel.activity.ArticleActivity;
import com.zalverel.activity.HomepageActivity;
import com.zalverel.activity.PageActivity;
import com.zalverel.activity.SettingsActivity;
import com.zalverel.activity.SingleArticleActivity;
import com.zalverel.activity.SplashScreenActivity;
import com.zalverel.activity.WebActivity;
import com.zalverel.application.BaseApplication;
import com.zalverel.tools.AdsController;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.tools.Utils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Subscription login, push, demo mode, rate-me, ads and analytics. */
@Config(application = BoolsOnApp.class)
public class AroundReadingTest extends AppTestCase {

	private BaseApplication app;
	private String siteAddress;

	@Before
	public void resetAroundReading() throws Exception {
		// JUnit runs the superclass @Before methods first, so the site is already up here.
		app = BaseApplication.getInstance();
		// Host and port with no scheme, the form typed into the demo-mode dialog; the port is the
		// one root_url names.
		siteAddress = "127.0.0.1:" + new java.net.URL(app.getString(R.string.root_url)).getPort();
	}

	@Test
	public void subscriberLogsInAfterAWrongPassword() throws Exception {
		// With subscriptions on, the splash asks for a login before anything else.
		BoolsOnApp.ON.add(R.bool.subscriptions);
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Login", shadowOf(login).getTitle().toString());
		login.findViewById(R.id.btn_about).performClick();
		assertEquals(app.getString(R.string.url_customer_about), shadowOf(splash).getNextStartedActivity().getDataString());
		login.findViewById(R.id.btn_forgetpassword).performClick();
		assertEquals(app.getString(R.string.url_forget_password), shadowOf(splash).getNextStartedActivity().getDataString());

		((EditText) login.findViewById(R.id.login_username)).setText("reader");
		((EditText) login.findViewById(R.id.login_password)).setText("wrong");
		// A plain performClick without idling, so the disabled button is seen before the site's
		// answer is handled.
		login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertFalse("no second press while loading", login.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		// The site refuses this password; waitFor idles the looper until the answer has been
		// handled.
		waitFor(() -> "Error, try again".equals(shadowOf(login).getTitle().toString()));
		assertTrue(login.isShowing());
		assertTrue(login.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		assertNull(new MySharedPreferences(app).getSubscriptionUsername());
		assertNull(shadowOf(splash).getNextStartedActivity());

		((EditText) login.findViewById(R.id.login_password)).setText("secret");
		press(login, AlertDialog.BUTTON_POSITIVE);
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		assertEquals(HomepageActivity.class.getName(), next[0].getComponent().getClassName());
		assertFalse(login.isShowing());
		assertEquals("reader", new MySharedPreferences(app).getSubscriptionUsername());
		assertEquals("secret", new MySharedPreferences(app).getSubscriptionPassword());
		assertEquals("reader", app.subscriptionUsername);
		// The splash has also loaded the site's menu before moving on.
		assertTrue(SplashScreenActivity.cat_pages_menu.getList_categories().size() > 1);
	}

	@Test
	public void logoutInTheLeftMenuForgetsTheSubscriberAndTheSplashAsksAgain() throws Exception {
		BoolsOnApp.ON.add(R.bool.subscriptions);
		// A stored profile lets the splash skip the login, as the null dialog below shows.
		new MySharedPreferences(app).setSubscriptionProfile("reader", "secret");
		HomepageActivity home = startApp();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		ListView menu = (ListView) home.findViewById(R.id.left_drawer_child);
		int row = 0;
		while (!app.getString(R.string.action_logout).equals(((Map<?, ?>) menu.getAdapter().getItem(row)).get("title"))) {
			row++;
		}
		// No row view is passed; the position alone picks the row.
		menu.performItemClick(null, row, row);
		assertNull(new MySharedPreferences(app).getSubscriptionUsername());
		assertNull(new MySharedPreferences(app).getSubscriptionPassword());
		assertNull(app.subscriptionUsername);
		Intent splash = shadowOf(home).getNextStartedActivity();
		assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());

		// The splash intent from the logout shows the login dialog again.
		Robolectric.buildActivity(SplashScreenActivity.class, splash).setup();
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Login", shadowOf(login).getTitle().toString());
		assertTrue(login.isShowing());
	}

	@Test
	public void pushWithAPostIdOpensThatPost() throws Exception {
		// The homepage intent that the splash builds from a push carrying post id 43.
		Intent homepage = launchFromPush(new Intent().putExtra(HomepageActivity.EXTRA_POST_ID, 43));
		// the post is fetched in the background, not while the homepage is created
		List<Runnable> background = new ArrayList<Runnable>();
		// Collects background tasks instead of running them, so creating the homepage cannot fetch
		// the post; nothing started then shows the fetch waits for the background.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		HomepageActivity home = openHomepage(homepage);
		assertNull(shadowOf(home).getNextStartedActivity());
		// Null restores the normal executor; the held tasks then run on the serial one, and
		// waitFor delivers their results.
		ShadowPausedAsyncTask.overrideExecutor(null);
		background.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
		Intent article = next[0];
		assertEquals(SingleArticleActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(43, article.getIntExtra(SingleArticleActivity.EXTRA_ID, 0));
		assertEquals(Utils.SettingsUtils.getFullArticleUrl() + "?post_id=43&fullcontent=true",
				article.getStringExtra(SingleArticleActivity.EXTRA_URL));
		// The homepage keeps the fetched post in a static field; its title comes from the site's
		// data.
		assertEquals("Museum opens a wing for modern art", HomepageActivity.mCurrentArticle.title);
	}

	@Test
	public void pushWithAMenuPageIdOrAnAddressOpensThePageOrTheWebScreen() throws Exception {
		// 101 matches a menu page instead of a post, so PageActivity is started without any wait.
		HomepageActivity home = openHomepage(launchFromPush(new Intent().putExtra(HomepageActivity.EXTRA_POST_ID, 101)));
		Intent page = shadowOf(home).getNextStartedActivity();
		assertEquals(PageActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(101, page.getIntExtra(PageActivity.EXTRA_ID, 0));
		assertEquals(PageActivity.getPage(101, HomepageActivity.cat_pages_menu.getList_pages()).getMl_link(),
				page.getStringExtra(PageActivity.EXTRA_URL));

		// An address extra instead of an id sends the homepage to WebActivity, which loads it
		// unchanged.
		String address = "http://" + siteAddress + "/events/";
		home = openHomepage(launchFromPush(new Intent().putExtra(HomepageActivity.EXTRA_URL, address)));
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		WebActivity screen = Robolectric.buildActivity(WebActivity.class, web).setup().get();
		assertEquals(address, shadowOf((android.webkit.WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void pushRegistersAtStartOnlyWhileOnInTheSettings() throws Exception {
		// Push starts checked; the first click turns it off.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		CheckBox push = (CheckBox) settings.findViewById(R.id.check_push);
		assertTrue(push.isChecked());
		push.performClick();
		SharedPreferences service = app.getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
		// Cleared so that the id and sender read below can come only from the next onCreate.
		service.edit().clear().commit();
		// Running the application's onCreate again acts as a new start; with push off it registers
		// nothing.
		app.onCreate();
		assertEquals("", GCMRegistrar.getRegistrationId(app));

		push.performClick();
		app.onCreate();
		// Turned back on, the next start registers with the app's sender id.
		assertTrue(GCMRegistrar.getRegistrationId(app).length() > 0);
		assertEquals(app.getSenderId(), service.getString("sender_id", ""));
	}

	@Test
	public void shakeOpensDemoModeAndAnAddressWithThePluginIsStoredAndTheAppRestarts() throws Exception {
		// demo_mode_allow is switched on so that the shake opens the dialog.
		BoolsOnApp.ON.add(R.bool.demo_mode_allow);
		HomepageActivity home = startApp();
		shake();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.demo_mode), shadowOf(dialog).getTitle().toString());
		((EditText) shadowOf(dialog).getView()).setText(siteAddress);
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		// The plugin check runs in the background; settle waits for it and for its results on the
		// main thread.
		settle();
		assertEquals("http://" + siteAddress, settings().getString("root_url", ""));
		assertEquals(app.getString(R.string.demo_mode_enabled), ShadowToast.getTextOfLatestToast());
		assertTrue(Utils.SettingsUtils.isInDemoMode());
		assertEquals("http://" + siteAddress + "/wp-content/plugins/zalverel-mobile-app-plugin/config.php",
				Utils.SettingsUtils.getConfigUrl());

		// The restart is delayed on the main looper; two seconds of looper time let it run, which
		// kills the process and schedules the splash through AlarmManager.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(home.isFinishing());
		Intent relaunch = shadowOf(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(SplashScreenActivity.class.getName(), relaunch.getComponent().getClassName());
	}

	@Test
	public void demoModeRefusesAnEmptyAddressAndOneWithoutThePlugin() throws Exception {
		BoolsOnApp.ON.add(R.bool.demo_mode_allow);
		startApp();
		shake();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Pressed with the address empty; the refusal toast comes without any background wait.
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.demo_mode_wrong_url), ShadowToast.getTextOfLatestToast());

		shake();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// Each shake builds a new dialog.
		assertTrue(again != dialog && again.isShowing());
		((EditText) shadowOf(again).getView()).setText(silentServer());
		// press must return within a second even though the check hangs on the silent server;
		// settle then waits until the dropped connection ends it.
		assertQuick(() -> {
			press(again, AlertDialog.BUTTON_POSITIVE);
			return null;
		});
		settle();
		assertEquals(app.getString(R.string.demo_mode_no_plugin), ShadowToast.getTextOfLatestToast());
		// Refused: root_url stays empty and the restart flag stays false.
		assertEquals("", settings().getString("root_url", ""));
		assertFalse(Utils.restartedRegistered);
	}

	@Test
	public void aShakeInDemoModeLeavesIt() throws Exception {
		BoolsOnApp.ON.add(R.bool.demo_mode_allow);
		// A stored root_url puts the app in demo mode from its start.
		settings().edit().putString("root_url", "http://" + siteAddress).commit();
		HomepageActivity home = startApp();
		assertTrue(Utils.SettingsUtils.isInDemoMode());
		shake();
		// A shake in demo mode clears root_url at once, with a toast and no dialog, then restarts
		// as entering demo mode does.
		assertEquals("", settings().getString("root_url", ""));
		assertEquals(app.getString(R.string.demo_mode_disabled), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(home.isFinishing());
	}

	@Test
	public void rateMeAsksOnceFiveLaunchesOverThreeDaysHavePassed() throws Exception {
		startApp();
		// startApp's homepage counts one launch and stores now as the first launch.
		assertEquals("the launch is counted", 1, rateMe().getInt("launch_count", 0));
		// 4 stored plus this launch makes 5 launches, but only 2 days since the first, below the
		// 3-day minimum.
		rateMe().edit().putInt("launch_count", 4).putLong("first_launch", daysAgo(2)).commit();
		relaunch();
		assertNull("five launches in two days", ShadowAlertDialog.getLatestAlertDialog());
		// 3 plus one makes 4 launches over 3 days, one launch short.
		rateMe().edit().putInt("launch_count", 3).putLong("first_launch", daysAgo(3)).commit();
		relaunch();
		assertNull("four launches in three days", ShadowAlertDialog.getLatestAlertDialog());

		// That relaunch left 4 launches with the first 3 days back; this one makes 5 over 3 days,
		// and the dialog shows.
		HomepageActivity home = relaunch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.rate_me_title), shadowOf(dialog).getTitle().toString());
		assertEquals(app.getString(R.string.rate_me_message), shadowOf(dialog).getMessage().toString());
		assertEquals(app.getString(R.string.rate_me_neutral), dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		assertEquals(app.getString(R.string.rate_me_negative), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// The rate button opens the store page of this package and stops the asking.
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=" + app.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
		relaunch();
		// getLatestAlertDialog still returns the old dialog, so the same object means no new
		// dialog was shown.
		assertSame("rated: not asked again", dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void rateMeLaterWaitsForTheSecondMinimumsAndNeverStopsTheAsking() throws Exception {
		startApp();
		// 5 launches over 3 days meets the first minimums.
		rateMe().edit().putInt("launch_count", 4).putLong("first_launch", daysAgo(3)).commit();
		relaunch();
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		// Later restarts the count at zero from now and switches to the later minimums.
		press(first, AlertDialog.BUTTON_NEUTRAL);
		// 1 launch over no days: not asked.
		relaunch();
		assertSame("later: counted afresh", first, ShadowAlertDialog.getLatestAlertDialog());
		// 7 launches over 4 days is still short of the later minimums.
		rateMe().edit().putInt("launch_count", 6).putLong("first_launch", daysAgo(4)).commit();
		relaunch();
		assertSame("later: seven launches in four days", first, ShadowAlertDialog.getLatestAlertDialog());
		// 10 launches over 7 days meets them.
		rateMe().edit().putInt("launch_count", 9).putLong("first_launch", daysAgo(7)).commit();
		relaunch();
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue("ten launches over seven days", second != first);
		// Never stops the asking, even past 100 launches over 100 days.
		press(second, AlertDialog.BUTTON_NEGATIVE);
		rateMe().edit().putInt("launch_count", 100).putLong("first_launch", daysAgo(100)).commit();
		relaunch();
		assertSame("never: not asked again", second, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void bannerGoesToTheSlotTheSettingsNameAndHidesWithoutAnAd() throws Exception {
		// site.data is what the local site serves, so changing it changes the settings the app
		// loads.
		site.data.getJSONObject("settings").put("android_banner_position", "top");
		assertBannerIn(startApp(), R.id.top_ad, R.id.bottom_ad, AdView.class);

		site.data.getJSONObject("settings").put("android_banner_position", "bottom");
		// Loads the settings again before the relaunch, so the next homepage reads the new
		// position.
		CommonFunctions.getSettings(app);
		assertBannerIn(relaunch(), R.id.bottom_ad, R.id.top_ad, AdView.class);

		// gdfp swaps the banner type to PublisherAdView in the same slot.
		site.data.getJSONObject("settings").put("advertising_platform", "gdfp");
		CommonFunctions.getSettings(app);
		assertBannerIn(relaunch(), R.id.bottom_ad, R.id.top_ad, PublisherAdView.class);
	}

	@Test
	public void everyThirdArticleOpenAsksForAnInterstitialAndAnalyticsRun() throws Exception {
		HomepageActivity home = startApp();
		// The first page of the pager, whose first child is the post list.
		ListView list = (ListView) ((ViewGroup) ((ViewGroup) home.findViewById(R.id.pager)).getChildAt(0)).getChildAt(0);
		// Three opens of rows 1 to 3; the interstitial is asked for only at the third.
		for (int open = 1; open <= 3; open++) {
			assertNull("no interstitial before open " + open, AdsController.interstitialAdInstance);
			list.performItemClick(null, open, open);
			Robolectric.buildActivity(ArticleActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		}
		assertNotNull(AdsController.interstitialAdInstance);

		String url = HomepageActivity.mCurrentArticle.url;
		boolean tracked = false;
		// &ec and &el are the event category and label of an analytics hit; one hit must name the
		// article and its address.
		for (Map<String, String> hit : GoogleAnalytics.getInstance(app).getTracker(app.getString(R.string.google_analytics_id)).getSentHits()) {
			tracked |= "article".equals(hit.get("&ec")) && url.equals(hit.get("&el"));
		}
		assertTrue("post open tracked", tracked);
	}

	/**
	 * The slot holds exactly one banner of the given type, hidden because no ad is served, and the
	 * other slot stays empty.
	 */
	private void assertBannerIn(HomepageActivity home, int slotId, int otherId, Class<? extends View> type) {
		RelativeLayout slot = (RelativeLayout) home.findViewById(slotId);
		assertEquals(1, slot.getChildCount());
		assertTrue(type.isInstance(slot.getChildAt(0)));
		assertEquals("no ad served, slot hidden", View.GONE, slot.getVisibility());
		assertEquals(0, ((RelativeLayout) home.findViewById(otherId)).getChildCount());
	}

	/** The app opened again on its homepage (RateMeMaybe runs in its onCreate). */
	private HomepageActivity relaunch() throws Exception {
		// Goes straight to the homepage and skips the splash, so each call is one more counted
		// launch.
		return openHomepage(new Intent(app, HomepageActivity.class));
	}

	private static void press(AlertDialog dialog, int button) {
		// Idling the looper runs what the click queued, such as the dialog's dismissal and started
		// activities.
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the launcher as a push opens it, with the push's extras, and returns the homepage intent it builds. */
	private Intent launchFromPush(Intent extras) throws Exception {
		// EXTRA_IS_FROM_PUSH marks the launch as coming from a notification; the splash passes the
		// extras on in the homepage intent it starts.
		Intent launch = new Intent(app, SplashScreenActivity.class).putExtras(extras).putExtra(HomepageActivity.EXTRA_IS_FROM_PUSH, true);
		final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		return next[0];
	}

	/** One strong jolt of the accelerometer, as a shake gives. */
	private void shake() {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// 30 m/s² along x is about three times gravity, sent straight to the registered
		// accelerometer listeners.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 30f, 0f, 0f })
				.setTimestamp(System.nanoTime()).build());
		// Runs the dialog or toast the listener queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private SharedPreferences settings() {
		return Utils.SettingsUtils.getSettingsPreference(app);
	}

	private SharedPreferences rateMe() {
		// Same name as RateMeMaybe.PREFERENCES, so the test reads and writes the counters run()
		// uses.
		return app.getSharedPreferences("RateMeMaybe", Context.MODE_PRIVATE);
	}

	/**
	 * daysAgo(3) is now minus 259,200,000 ms; by the time run() reads the clock a little more has
	 * passed, so the >= test on days still holds.
	 */
	private static long daysAgo(int days) {
		return System.currentTimeMillis() - Duration.ofDays(days).toMillis();
	}
}
