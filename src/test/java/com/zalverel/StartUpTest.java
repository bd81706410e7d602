package com.zalverel;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zalverel.activity.HomepageActivity;

import java.util.List;

import org.junit.Test;

public class StartUpTest extends AppTestCase {

	@Test
	public void launcherReachesTheHomepageWithTheSitesPosts() throws Exception {
		HomepageActivity home = startApp();
		final View content = home.findViewById(com.obtetec.android.R.id.pager);
		waitFor(() -> texts(content).contains("Harbour lights return for the winter festival") || texts(content).size() > 3);
		List<String> shown = texts(content);
		System.out.println(shown);
		assertTrue(shown.toString(), shown.size() > 3);
	}
}
