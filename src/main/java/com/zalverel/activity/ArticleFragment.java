/*
 * Shows one post's HTML in a web view inside a scrollable layout, and asks the article activity to
 * bring its action bar back when the reader scrolls to the very top. The post must be set before
 * the view is created, because onCreateView reads it once when it loads the page.
 */
package com.zalverel.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zalverel.object.Post;
import com.zalverel.tools.LeftMenu;
import com.zalverel.tools.MLWebView;
import com.zalverel.tools.ObservableScrollView;
import com.zalverel.tools.Utils;
import com.obtetec.android.R;

public class ArticleFragment extends Fragment implements
		View.OnTouchListener, ObservableScrollView.ScrollViewListener {

	public ArticleFragment() {
	}

	private ObservableScrollView scrollView;
	public LeftMenu leftMenu;
	
	private MLWebView mWebView;
	public Post mNewsArticle = null;

	/**
	 * Only the next onCreateView picks up this post; setting it after the view exists does not
	 * reload the web view.
	 */
	public void setmNewsArticle(Post mNewsArticle) {
		this.mNewsArticle = mNewsArticle;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.i("frag", "oncreateview");

		View rootView = inflater.inflate(R.layout.fragment_article, container,
				false);
		
		mWebView = (MLWebView) rootView.findViewById(R.id.txt_descr_art);
		
		scrollView = (ObservableScrollView) rootView.findViewById(R.id.scroll_view);
		scrollView.setScrollViewListener(this);

		
		if (mWebView != null) {
			mWebView.getSettings().setDefaultTextEncodingName("utf-8");
			// With no post an empty page is loaded; the HTML goes in as it is, not URL-encoded, with
			// the site as base and utf-8 as encoding, the way the article pages load it.
			mWebView.loadDataWithBaseURL(Utils.SettingsUtils.getRootUrl(), mNewsArticle == null ? "" : mNewsArticle.getContent(),
					"text/html", "utf-8", "");
		}
		mWebView.setOnTouchListener(this);

		return rootView;
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Returning false leaves the event unconsumed, so the web view still handles its own
		// touches and scrolling.
		return false;
	}
	
	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		
		// Show the action bar again once the article is scrolled back to the top
		if (y == 0 ) {
			ArticleActivity.showActionBar(true);
		}
	}
	
}
