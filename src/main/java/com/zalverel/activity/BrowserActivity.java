/*
 * In-app browser that opens the URL passed as EXTRA_URL in a web view, keeps every link inside
 * that view, and shows page-load progress. Back and forward buttons in the action bar are dimmed
 * when there is no history in that direction. Full-screen content from the page replaces the whole
 * layout with a black landscape container until the back key or the page ends it. On a context
 * menu over an image it offers to save the image through the shared download manager; over
 * anything else it toggles the action bar. The web view, action bar and image URL are static, so
 * they belong to the most recently created instance.
 */
package com.zalverel.activity;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebView.HitTestResult;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalverel.object.CategoryPage;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.LoadingBarUtils;
import com.zalverel.tools.OnClickLeftMenu;
import com.zalverel.tools.Utils;
import com.obtetec.android.R;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class BrowserActivity extends BaseActivity implements OnClickLeftMenu {

	public static CategoryPage cat_pages_menu;

	/**
	 * Tracks whether the action bar is taken to be visible; longClick flips it each time it runs
	 * and showActionBar sets it to what it shows.
	 */
	private static Boolean mShowBar = true;
	private static ActionBar mActionBar;
	
	private static WebView mWebView;
	/**
	 * Carries the image address from onCreateContextMenu to onContextItemSelected, since the menu
	 * item itself holds only the view id and title.
	 */
	private static String imageUrl;
	
	private DrawerLayout mParentView;
	private RelativeLayout mContentView;
	private MenuItem mBackward;
	private MenuItem mForward;

	private FrameLayout mCustomViewContainer;
	private View mCustomView;
	private WebChromeClient.CustomViewCallback mCustomViewCallback;
	private ZalverelWebChromeClient mWebChromeClient = null;
	
	public static String EXTRA_URL =  "URL";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		String url = intent.getStringExtra(EXTRA_URL);
		
		setContentView(R.layout.activity_browser);
		
		mParentView = (DrawerLayout) findViewById(R.id.drawer_layout);

		mWebView = (WebView) findViewById(R.id.browser);
		
		if (mWebView != null) {
			
			
			WebSettings settings = mWebView.getSettings();
			
			mWebView.setWebViewClient(new ZalverelWebViewClient());
			
			settings.setJavaScriptEnabled(true);
			settings.setJavaScriptCanOpenWindowsAutomatically(true);
			settings.setPluginState(PluginState.ON);
			settings.setAllowFileAccess(true);
			settings.setDefaultTextEncodingName("utf-8");
			settings.setUseWideViewPort(false);
			
			// On API 17 and later, pages loaded from file URLs may not read other files or other
			// origins; older versions lack these setters.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
				settings.setAllowUniversalAccessFromFileURLs(false);
				settings.setAllowFileAccessFromFileURLs(false);
			}
			
			
			// Cached copies are used whenever present, even if expired, and the network is used
			// only when no copy exists.
			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			
			
			
			mWebChromeClient = new ZalverelWebChromeClient();
			mWebView.setWebChromeClient(mWebChromeClient);
			
			// Any download the page starts is handed to the shared download manager, whatever its
			// MIME type or size.
			mWebView.setDownloadListener(new DownloadListener() {
				
				@Override
				public void onDownloadStart(String url, String userAgent,
						String contentDisposition, String mimetype,
						long contentLength) {
					Utils.ZalverelDownloadManager.getDownloadManager().downloadImage(url);
				}
			});
			
			
			registerForContextMenu(mWebView);
			mWebView.loadUrl(url);
			
			// The spinner is turned off again in onPageFinished.
			setProgressBarIndeterminateVisibility(true);
			
		}
		
		setUpActionBar();
		
		// The ad goes in the bottom or top slot depending on the app settings, and the chosen slot
		// is made visible before the ad is inserted.
		RelativeLayout adLayout = Utils.SettingsUtils.isBottomAds() ? (RelativeLayout)findViewById(R.id.bottom_ad) : (RelativeLayout)findViewById(R.id.top_ad);
		adLayout.setVisibility(View.VISIBLE);
		CommonFunctions.insertAd(this, this, adLayout, getWindowManager());

		findViewById(R.id.drawer_layout);

		
		LoadingBarUtils.createProgress(this);
        
    }

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	public void setUpActionBar() {

		// Stored statically because showActionBar, longClick and the chrome client all show or
		// hide this same bar.
		mActionBar = getActionBar();
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayHomeAsUpEnabled(true);

		Utils.ActionBarUtils.setupActionBar(this);
	}

	@Override
	public void OnItemClick(final CategoryPage cat_pages, final Activity act,
			final Context context, final DrawerLayout mDrawerLayout,
			final ActionBar actionBar, final LinearLayout listLayout,
			final int position) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_browser, menu);
		
		mBackward = menu.findItem(R.id.action_back);
		mForward = menu.findItem(R.id.action_forward);
	    
		// Both buttons are refreshed whenever the menu is rebuilt, which onPageFinished triggers
		// through invalidateOptionsMenu. Alpha 255 is fully opaque and 64 is about a quarter,
		// marking a direction with no history.
		mBackward.getIcon().setAlpha(mWebView.canGoBack()?255:64);
		mBackward.setEnabled(mWebView.canGoBack());
		mForward.getIcon().setAlpha(mWebView.canGoForward()?255:64);
		mForward.setEnabled(mWebView.canGoForward());
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle your other action bar items...

		switch (item.getItemId()) {
		// Home closes the browser with the same slide-out animation as the back key.
		case android.R.id.home:
				finish();
				overridePendingTransition(R.anim.left_to_right, android.R.anim.fade_out);
			break;
		case R.id.action_back:
			if (mWebView != null) {
				mWebView.goBack();
			}
			break;
		case R.id.action_forward:
			if (mWebView != null) {
				mWebView.goForward();
			}
			break;
		default:
			break;
		}

		// Every item, even an unknown one, is reported as handled.
		return true;
	}
	
	public void onBackPressed(){
		// While full-screen content is showing, back only leaves full screen instead of closing
		// the activity.
		if (mCustomView != null) {
			mWebChromeClient.onHideCustomView();
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.left_to_right, android.R.anim.fade_out);
		}
	}
	
	private class ZalverelWebChromeClient extends WebChromeClient {
		FrameLayout.LayoutParams LayoutParameters = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		public void onShowCustomView(View view, CustomViewCallback callback) {
			
			// The action bar is hidden even when a second view is refused just below.
			mActionBar.hide();
			// if a view already exists then immediately terminate the new one
			if (mCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}

			// The normal layout is detached from the drawer so onHideCustomView can put it back
			// there. The page's view then goes into a black, full-size container, shown in
			// landscape with the window full screen.
			mContentView = (RelativeLayout) findViewById(R.id.content_frame);
			mContentView.setVisibility(View.GONE);
			mParentView.removeView(mContentView);
			mCustomViewContainer = new FrameLayout(BrowserActivity.this);
			mCustomViewContainer.setLayoutParams(LayoutParameters);
			mCustomViewContainer.setBackgroundResource(android.R.color.black);
			view.setLayoutParams(LayoutParameters);
			mCustomViewContainer.addView(view);
			mCustomView = view;
			mCustomViewCallback = callback;
			mCustomViewContainer.setVisibility(View.VISIBLE);
			setContentView(mCustomViewContainer);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attrs);
		}

		@Override
		public void onHideCustomView() {
			
			mActionBar.show();
			
			// If no full-screen view is showing, the call only shows the action bar again.
			if (mCustomView == null) 
				return;

			mCustomView.setVisibility(View.GONE);
			mCustomViewContainer.removeView(mCustomView);
			mCustomView = null;
			mCustomViewContainer.setVisibility(View.GONE);
			// The callback tells the web view its full-screen view is gone. The saved layout,
			// sensor-driven orientation and normal window flags are then restored.
			mCustomViewCallback.onCustomViewHidden();
			mContentView.setVisibility(View.VISIBLE);
			mParentView.addView(mContentView, 0);
			setContentView(mParentView);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attrs);
		}

		public void onProgressChanged(WebView view, int progress) {
			
			// The page's load percentage, 0 to 100, is passed straight to the shared loading bar.
			LoadingBarUtils.setLoadingProgress(BrowserActivity.this, progress);
		}

	}
	
	private class ZalverelWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is loaded in this same web view, and returning true keeps the system from
			// handing it elsewhere. The asset webkit address is the one URL that is not loaded.
			if (!url.equals("file:///android_asset/webkit/")) {
				view.loadUrl(url);
				setProgressBarIndeterminateVisibility(true);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Hides the spinner and rebuilds the menu so the back and forward buttons match the
			// new history.
			setProgressBarIndeterminateVisibility(false);
			invalidateOptionsMenu();
		}
	}
	
	/**
	 * Static so code without a reference to this activity can reach the latest instance's bar; it
	 * needs setUpActionBar to have run first.
	 */
	public static void showActionBar(Boolean show) {
		if (show){
			mActionBar.show();
		}else{
			mActionBar.hide();
		}
		
		mShowBar = show;
	}
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v,
    		ContextMenuInfo menuInfo) {

		if (v instanceof WebView){
			WebView webView = (WebView) v;
	        HitTestResult result = webView.getHitTestResult();
	        if (result != null) {
	            int type = result.getType();
	            // Only plain images and linked images get the save entry; for these, the hit's
	            // extra holds the image URL.
	            if (type == HitTestResult.IMAGE_TYPE || 
	                    type == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
	                
	            	// Set imageUrl which will be used in onContextItemSelected(MenuItem item)
	            	imageUrl = result.getExtra();
	                menu.setHeaderTitle(getString(R.string.image_menu));
	                
	                // Add menu item
	                menu.add(Menu.NONE,v.getId(),Menu.NONE, getString(R.string.save_image));
	            }
	            else{
	            	
	            	// For any other hit no items are added, and the action bar is toggled instead.
	            	longClick();
	            }
	        }
		}
    };
    
    /**
     * Called when context menu item is selected.
     * Downloads the image through the download manager if there is an internet connection,
     * otherwise message is displayed that image couldn't be saved
     */
	@Override
    public boolean onContextItemSelected(MenuItem item) {
		
		// The item is recognised by its title, which must equal the save_image string added in
		// onCreateContextMenu.
		if(getString(R.string.save_image).equals(item.getTitle()))
        {
			if (!CommonFunctions.hasInternet(this)){
				Toast.makeText(this, getString(R.string.image_not_saved), Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(this, getString(R.string.downloading), Toast.LENGTH_SHORT).show();
				downloadImage(imageUrl);
			}
			return true;
        }
        else
        {
            return false;
        } 
    }

	
	public void downloadImage(String imageUrl){
		
		Utils.ZalverelDownloadManager.getDownloadManager().downloadImage(imageUrl);
	}
	
	public boolean longClick(){
		// Example: with mShowBar true the bar is hidden and the flag becomes false, which is
		// returned; the next call shows the bar and returns true.
		if (mShowBar){
			mActionBar.hide();

		}else {
			mActionBar.show();
		}

		mShowBar = !mShowBar;
		return mShowBar;

	}
	
}
