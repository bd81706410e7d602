package com.zalverel;

import android.app.ActionBar;
import android.support.v4.app.Fragment;

import com.zalverel.activity.HomepageActivity;
import com.zalverel.views.CustomViewPager;
import com.obtetec.android.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The README's start command: starts the site stand-in, launches the manifest's application and
 * launcher activity under Robolectric, follows them to the screen they reach and prints it.
 */
public class StartApp extends AppTestCase {

	@Test
	public void start() throws Exception {
		HomepageActivity home = startApp();
		waitFor(() -> home.getActionBar().getTabCount() > 0 && !HomepageActivity.swipeRefreshLayout.isRefreshing());
		ActionBar actionBar = home.getActionBar();
		List<String> tabs = new ArrayList<String>();
		for (int i = 0; i < actionBar.getTabCount(); i++) {
			tabs.add(actionBar.getTabAt(i).getText().toString());
		}
		System.out.println("\nScreen reached: " + home.getClass().getSimpleName() + " on " + site.baseUrl());
		System.out.println("Category tabs:  " + tabs);
		System.out.println("Left menu:      " + texts(home.findViewById(R.id.left_drawer_child)));
		CustomViewPager pager = (CustomViewPager) home.findViewById(R.id.pager);
		Fragment shown = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
		System.out.println("Posts shown:    " + texts(shown.getView()) + "\n");
	}
}
