package com.zalverel.activity;

import android.net.Uri;

/**
 * A post's Facebook comment thread: the post's permalink, given in WebActivity.EXTRA_URL, inside
 * Facebook's comments plugin page.
 */
public class FacebookCommentsActivity extends WebActivity {

	@Override
	protected String getPageUrl() {
		return "https://www.facebook.com/plugins/comments.php?href=" + Uri.encode(super.getPageUrl());
	}
}
