package com.zalverel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalverel.activity.HomepageActivity;
import com.zalverel.activity.SplashScreenActivity;
import com.zalverel.sqlite.ZalverelDB;
import com.obtetec.android.R;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		site.stop();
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

	private static void resetStatics() throws Exception {
		setStatic(ZalverelDB.class, "instance", null);
		setStatic(ZalverelDB.class, "openCounter", 0);
		setStatic(HomepageActivity.class, "cat_pages_menu", null);
		setStatic(SplashScreenActivity.class, "cat_pages_menu", null);
	}

	public static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
