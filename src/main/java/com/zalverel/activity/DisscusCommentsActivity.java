package com.zalverel.activity;

/**
 * A post's Disqus comment thread, from the address the article gives in WebActivity.EXTRA_URL.
 */
public class DisscusCommentsActivity extends WebActivity {
}
