package com.zalverel.activity;

import android.os.Bundle;

import com.zalverel.tools.MLWebView;
import com.zalverel.tools.Utils;
import com.obtetec.android.R;

/**
 * A web page of the menu's link entries (EXTRA_URL), shown inside the app.
 */
public class WebActivity extends BaseActivity {

	public static String EXTRA_URL = "EXTRA_URL";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		Utils.ActionBarUtils.setupActionBar(this);

		MLWebView webView = (MLWebView) findViewById(R.id.webview);
		webView.setup(this);
		webView.loadUrl(getPageUrl());
	}

	/**
	 * The address to show, as the starting screen gave it.
	 */
	protected String getPageUrl() {
		return getIntent().getStringExtra(EXTRA_URL);
	}
}
