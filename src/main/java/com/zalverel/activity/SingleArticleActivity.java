/*
 * Shows one post in an MLWebView inside a drawer layout. onCreate looks up the Post by the
 * intent's id, loads the intent's URL, places one ad, optionally shows a parallax featured image,
 * and builds the left menu. The options menu handles favorites, comments and sharing, and favorite
 * state is reread from FavoritesTable each time the menu is prepared. A WebChromeClient swaps the
 * whole content view for a full-screen landscape container while the page shows a custom view, and
 * back press undoes that first. Tapping an image runs injected JavaScript that calls back into
 * JavaScriptInterface.fillImageArray, which merges the post's media list with the page's images
 * and opens ImagePagerActivity.
 */
package com.zalverel.activity;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ShareActionProvider;
import android.widget.TextView;
import android.widget.Toast;

import com.zalverel.application.BaseApplication;
import com.zalverel.object.CategoryPage;
import com.zalverel.object.Post;
import com.zalverel.sqlite.FavoritesTable;
import com.zalverel.tools.AdsController;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.EventsTracker;
import com.zalverel.tools.ImageClickListener;
import com.zalverel.tools.LeftMenu;
import com.zalverel.tools.LoadingBarUtils;
import com.zalverel.tools.MLWebView;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.tools.ObservableScrollView;
import com.zalverel.tools.OnClickLeftMenu;
import com.zalverel.tools.ParallaxScrollView;
import com.zalverel.tools.Utils;
import com.zalverel.tools.Utils.ZalverelDownloadManager;
import com.zalverel.tools.Utils.SettingsUtils;
import com.zalverel.tools.Utils.ShareUtils;
import com.zalverel.tools.WordpressRequests;
import com.obtetec.android.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The activity passes itself as the listener for left-menu clicks, share targets, scrolling and
 * image taps, so each of those callbacks is a method of this class.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SingleArticleActivity extends BaseActivity implements OnClickLeftMenu,
		ShareActionProvider.OnShareTargetSelectedListener, ObservableScrollView.ScrollViewListener,
		ImageClickListener {
	/**
	 * openComments sets this just before starting CommentActivity without any extra, so this
	 * static field is how that activity receives the post.
	 */
	public static Post mStaticPost;

	/**
	 * Null when WordpressRequests.getPost finds nothing for the id; LoadSingleArticleData replaces
	 * it from a background thread on retry.
	 */
	private Post post;
	private MLWebView webView;
	/**
	 * Static, so it holds the bar of whichever instance last ran setUpActionBar; the static
	 * showActionBar and the chrome client both use it.
	 */
	private static ActionBar mActionBar;
	/**
	 * Toggled by showActionBar and returned by longClick.
	 */
	private static Boolean mShowBar = true;
	private DrawerLayout mParentView;

	private MenuItem mItemComments;
	private MenuItem mFavouriteItem;

	private TextView mTextComments;

	private RelativeLayout mContentView;
	private FrameLayout mCustomViewContainer;
	/**
	 * Non-null exactly while a full-screen custom view is shown; onBackPressed and both chrome
	 * callbacks use it as the mode flag.
	 */
	private View mCustomView;
	private WebChromeClient.CustomViewCallback mCustomViewCallback;

	// Code for the left menu
	private LeftMenu leftMenu;
	/**
	 * Copied from HomepageActivity.cat_pages_menu in addLeftMenu; null means the homepage has not
	 * provided menu data.
	 */
	private static CategoryPage cat_pages;
	/**
	 * Intent extra keys; EXTRA_URL is the page loaded first and EXTRA_ID the post id, which is
	 * read again by the retry task.
	 */
	public static String EXTRA_URL = "POST_URL";
	public static String EXTRA_ID = "NUMBER";
	public static String FROM_PUSH = "FROM_PUSH";
	MenuItem itemShare;

	private LinearLayout layout_error;
	private LinearLayout layout_loading;

	/**
	 * Static store for the image address found by the long-press hit test, so
	 * onContextItemSelected can download it later.
	 */
	private static String imageUrl;
	private FavoritesTable mFavoritesTable;
	/**
	 * Refreshed from the favorites table in onPrepareOptionsMenu and flipped after each favorite
	 * toggle.
	 */
	boolean mIsFavorite = false;
	String featuredImageUrl = null;

	private ZalverelWebChromeClient mWebChromeClient = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_article);
		mParentView = (DrawerLayout) findViewById(R.id.drawer_layout);

		// Defaults to 0 when the extra is missing, in which case post may be null and later steps
		// guard against that.
		int number = getIntent().getIntExtra(EXTRA_ID, 0);
		post = WordpressRequests.getPost(this, number);

		// Also builds the left menu, which starts the homepage and closes this screen when menu
		// data is absent.
		setUpActionBar();

		RelativeLayout adTarget;
		// Exactly one of the two ad slots is made visible and filled.
		if (SettingsUtils.isBottomAds()) {
			adTarget = (RelativeLayout) findViewById(R.id.bottom_ad);
		} else {
			adTarget = (RelativeLayout) findViewById(R.id.top_ad);
		}
		adTarget.setVisibility(View.VISIBLE);
		CommonFunctions.insertAd(this, this, adTarget, getWindowManager());

		webView = (MLWebView) findViewById(R.id.txt_article);
		// The chrome client is needed for progress updates and full-screen video; the interface
		// name jsInterface must match the name the script in launchImageViewer calls.
		webView.setup(this);
		mWebChromeClient = new ZalverelWebChromeClient();
		webView.setWebChromeClient(mWebChromeClient);
		webView.setImageTouchListener(this);
		webView.addJavascriptInterface(new JavaScriptInterface(this), "jsInterface");
		registerForContextMenu(webView);

		// onPause, launchImageViewer and fillImageArray all reach the view through
		// post.parentWebView, so the link is made as soon as the post exists.
		if (post != null) {
			post.parentWebView = webView;
		}

		ImageView headerImage = (ImageView) findViewById(R.id.article_img);
		ParallaxScrollView scrollView = (ParallaxScrollView) findViewById(R.id.scroll_view);

		SharedPreferences sharedPref = getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE);
		// Featured images need both the stored preference and the build resource flag to be true.
		boolean enableFeaturedImages = sharedPref.getBoolean("enable_featured_images", false)
				&& getResources().getBoolean(R.bool.enable_featured_images);

		// Uses the first media image only, and only when its big thumb URL is present; the click
		// then opens the viewer on that image, listed there by its largest URL.
		if (post != null && post.getMedias().list_images.size() > 0
				&& post.getMedias().list_images.get(0).getBig_thumb_url() != null && enableFeaturedImages) {

			featuredImageUrl = post.getMedias().list_images.get(0).getBig_thumb_url();

			BitmapFactory.Options options = new BitmapFactory.Options();
			DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
					.decodingOptions(options).cacheOnDisc(true).build();

			// The loader is initialised before getInstance().displayImage is used.
			BaseApplication.initImageLoader(this);

			headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(featuredImageUrl, headerImage, imageOptions);

			headerImage.setVisibility(View.VISIBLE);
			// Registering the header with the scroll view gives the parallax effect behind the
			// article.
			scrollView.setBackgroundView(headerImage);

			headerImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					launchImages(post.getMedias().list_images.get(0).getLargestImageUrl());
				}
			});
		}

		layout_error = (LinearLayout) findViewById(R.id.layout_error);
		layout_loading = (LinearLayout) findViewById(R.id.layout_loading);
		Button btn_retry_connection = (Button) findViewById(R.id.btn_retry_connection);
		// Retry only proceeds when online; it fetches the post again and loads its stored HTML
		// rather than reloading the intent URL.
		btn_retry_connection.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (CommonFunctions.hasInternet(getApplicationContext())) {
					layout_error.setVisibility(View.GONE);
					layout_loading.setVisibility(View.VISIBLE);
					new LoadSingleArticleData().execute();
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_internet),
							Toast.LENGTH_LONG).show();
				}

			}
		});

		// load data
		String url = getIntent().getStringExtra(EXTRA_URL);

		// Check if we have internet connection
		if (CommonFunctions.hasInternet(getApplicationContext())) {
			// The first load uses the intent URL; without a connection only the error layout is
			// shown and the retry button takes over.
			webView.loadUrl(url);
		} else {
			layout_error.setVisibility(View.VISIBLE);
		}

		// The progress bar is created here and filled later by onProgressChanged.
		createProgress();

		AdsController.showInterstitial(this, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Closes the drawer whenever the activity returns to the foreground, so the article is
		// shown with the menu shut.
		leftMenu.mDrawerLayout.closeDrawer(leftMenu.layout);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reloads the page with the post's full content. Lazy posts load the full-article URL,
		// e.g. id 42 gives "<full url>?post_id=42&fullcontent=true"; other posts load their stored
		// HTML with the root URL as base.
		if ((this.post != null) && (post.parentWebView != null)) {
			if (post.lazy) {
				String strURL = SettingsUtils.getFullArticleUrl() + "?post_id=" + post.id + "&fullcontent=true";
				post.parentWebView.loadUrl(strURL);
			} else {
				String data = post.getContent();
				post.parentWebView.loadDataWithBaseURL(SettingsUtils.getRootUrl(), data, "text/html", "utf-8", "");
			}
		}
	}

	public void setUpActionBar() {
		mActionBar = this.getActionBar();
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayHomeAsUpEnabled(true);

		// Display flags are set first, then the shared setup, then the left menu, which relies on
		// the bar already existing.
		Utils.ActionBarUtils.setupActionBar(this);
		addLeftMenu();
	}

	public void addLeftMenu() {
		// Reads the static menu data left by HomepageActivity.
		cat_pages = HomepageActivity.cat_pages_menu;

		//If we are here and cat_pages is null we should go to homepage because article requires it
		if (cat_pages == null) {
			// Starts the homepage, reusing it if it is already on top and clearing activities
			// above it, and closes this screen without a left menu.
			Intent launchIntent = new Intent(this, HomepageActivity.class);
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(launchIntent);
			overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);
			finish();
			return;
		}

		View rootView = this.getWindow().getDecorView().findViewById(android.R.id.content);

		// Attached to the content root; leftMenu must be set here because onResume dereferences
		// it.
		leftMenu = new LeftMenu(rootView, cat_pages, getApplicationContext(), this, this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Returning false when there is no post means no menu is shown.
		if (post != null) {

			getMenuInflater().inflate(R.menu.menu_article, menu);
			mItemComments = menu.findItem(R.id.action_comment);

			if (BaseApplication.getInstance().getResources().getBoolean(R.bool.show_comments)) {
				// The comment item uses a custom action view whose button opens comments and whose
				// TextView shows the count.
				ImageButton ib = (ImageButton) mItemComments.getActionView().findViewById(R.id.button);
				if (Utils.SettingsUtils.isActionBarTextDark(this))
					ib.setImageResource(R.drawable.ic_menu_comment_dark);
				ib.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						openComments();
					}
				});

				mTextComments = (TextView) mItemComments.getActionView().findViewById(R.id.comments);
				// setCommentsCount relies on mItemComments and mTextComments, which are both
				// assigned just above.
				setCommentsCount(post.comments_count);
			} else {
				mItemComments.setVisible(false);
			}

			itemShare = menu.findItem(R.id.action_share);
			if (BaseApplication.getInstance().getResources().getBoolean(R.bool.show_share)) {
				// The share button shares the whole post through ShareUtils.sharePost.
				configureShareItem(post.getURL());
			} else {
				itemShare.setVisible(false);
			}


			return true;
		} else {

			return false;
		}
	}

	/**
	 * Only acts once itemShare has been found in onCreateOptionsMenu, choosing the dark icon when
	 * the action bar text is dark.
	 */
	private void configureShareItem(String url) {
		if (itemShare != null) {
			ImageButton ib = (ImageButton) itemShare.getActionView().findViewById(R.id.button);
			if (Utils.SettingsUtils.isActionBarTextDark(this))
				ib.setImageResource(R.drawable.ic_share_dark);
			ib.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ShareUtils.sharePost(SingleArticleActivity.this, post);
				}

			});
		}
	}

	@Override
	public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {

		// Tracks the target's package name and the string extra under the literal key "EXTRA_URL",
		// then starts the chosen intent itself and returns true.
		EventsTracker.getTracker().trackShare(intent.getComponent().getPackageName(),
				intent.getStringExtra("EXTRA_URL"));
		startActivity(intent);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		// Up behaves like back, finishing with the left-to-right slide.
		case android.R.id.home:
			this.finish();
			overridePendingTransition(R.anim.left_to_right, android.R.anim.fade_out);
			break;
		case R.id.action_favorite:

			// addFavoritePost receives the state from before the flip; the flag and icon are then
			// updated locally without rereading the table.
			CommonFunctions.addFavoritePost(getApplicationContext(), post, mIsFavorite);
			mIsFavorite = !mIsFavorite;
			changeIcFav();

			break;
		}

		return true;
	}

	/**
	 * Needs a connection. The Disqus flag is checked before the Facebook flag; if neither is set,
	 * the native CommentActivity gets the post through mStaticPost.
	 */
	public void openComments() {
		if (CommonFunctions.hasInternet(getApplicationContext())) {
			if (getApplicationContext().getResources().getBoolean(R.bool.show_discus)) {
				MySharedPreferences pref = new MySharedPreferences(getApplicationContext());
				pref.getUserPreferences();
				String postURL = getApplicationContext().getResources().getString(R.string.discus_url);
				// The post id is appended to the configured URL, e.g. id 7 gives
				// "<discus_url>&post_id=7".
				postURL = postURL + "&post_id=" + post.id;
				Intent commentsIntent = new Intent(getApplicationContext(), DisscusCommentsActivity.class);
				commentsIntent.putExtra(WebActivity.EXTRA_URL, postURL);
				startActivity(commentsIntent);
				overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);
			} else if (getApplicationContext().getResources().getBoolean(R.bool.show_facebook)) {
				String postURL = post.url;
				Intent commentsIntent = new Intent(getApplicationContext(), FacebookCommentsActivity.class);
				commentsIntent.putExtra(WebActivity.EXTRA_URL, postURL);
				startActivity(commentsIntent);
				overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);
			} else {

				mStaticPost = post;
				Intent commentsIntent = new Intent(getApplicationContext(), CommentActivity.class);
				startActivity(commentsIntent);
				overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);
			}

		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_internet),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		super.onPrepareOptionsMenu(menu);
		// The favorite state is read from the database each time the menu is prepared, opening and
		// closing the table around the single lookup.
		mFavoritesTable = new FavoritesTable(getApplicationContext());
		mFavoritesTable.open();
		mIsFavorite = mFavoritesTable.checkIfFavoriteInTable(post.getId());
		mFavoritesTable.close();

		mFavouriteItem = menu.findItem(R.id.action_favorite);

		// Defaults to true; when false the favorite item is removed from the menu instead of being
		// updated.
		boolean enableFav = SettingsUtils.getSettingsPreference(this).getBoolean("show_favorites", true);

		if (!enableFav)
			menu.removeItem(R.id.action_favorite);
		else
			changeIcFav();

		return true;
	}

	@Override
	public void onBackPressed() {
		// Back closes a full-screen custom view first and only leaves the activity when none is
		// shown.
		if (mCustomView != null)
			mWebChromeClient.onHideCustomView();
		else {
			super.onBackPressed();

			overridePendingTransition(R.anim.left_to_right, android.R.anim.fade_out);
		}
	}

	public void changeIcFav() {
		// Guards against calls before onPrepareOptionsMenu has found the item.
		if (mFavouriteItem != null) {
			if (mIsFavorite) {
				mFavouriteItem.setIcon(R.drawable.ic_star_on);
			} else {
				mFavouriteItem.setIcon(Utils.SettingsUtils.isActionBarTextDark(this) ? R.drawable.ic_star_dark
						: R.drawable.ic_star);
			}
		}
	}

	/**
	 * Static so other code can call it; it acts on whichever bar was stored last.
	 */
	public static void showActionBar(Boolean show) {
		if (show) {
			mActionBar.show();
		} else {
			mActionBar.hide();
		}
		mShowBar = !mShowBar;
	}

	/** function createProgress **/
	public void createProgress() {

		LoadingBarUtils.createProgress(this);
	}

	/*
	 * fill the loading progress bar
	 */
	public void setLoadingProgress(int progress, Object tag) {
		LoadingBarUtils.setLoadingProgress(this, progress);
	}

	/**
	 * Handles full-screen custom views by replacing the activity's content view, and forwards load
	 * progress to the loading bar.
	 */
	private class ZalverelWebChromeClient extends WebChromeClient {

		FrameLayout.LayoutParams LayoutParameters = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// The action bar is hidden even when the new view is rejected just below.
			mActionBar.hide();
			// if a view already exists then immediately terminate the new one
			if (mCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}

			// Save the stuff we need for later

			mContentView = (RelativeLayout) findViewById(R.id.content_frame);
			mContentView.setVisibility(View.GONE);
			mParentView.removeView(mContentView);
			mCustomViewContainer = new FrameLayout(SingleArticleActivity.this);
			mCustomViewContainer.setLayoutParams(LayoutParameters);
			mCustomViewContainer.setBackgroundResource(android.R.color.black);
			view.setLayoutParams(LayoutParameters);
			mCustomViewContainer.addView(view);
			mCustomView = view;
			mCustomViewCallback = callback;

			mCustomViewContainer.setVisibility(View.VISIBLE);
			setContentView(mCustomViewContainer);
			// Forces landscape and sets the fullscreen window flag for as long as the custom view
			// is shown.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			// set as fullscreen for the video
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attrs);
		}

		@Override
		public void onHideCustomView() {
			// Shows the bar first, then returns early when no custom view is active.
			mActionBar.show();

			if (mCustomView == null)
				return;

			// Hide the custom view.
			mCustomView.setVisibility(View.GONE);

			// Remove the custom view from its container.
			mCustomViewContainer.removeView(mCustomView);
			mCustomView = null;
			mCustomViewContainer.setVisibility(View.GONE);
			// Tells the WebView its custom view is gone, after the view has been removed from the
			// container.
			mCustomViewCallback.onCustomViewHidden();
			// Show the content view again inside the drawer layout, which becomes the content.
			mContentView.setVisibility(View.VISIBLE);
			mParentView.addView(mContentView, 0);
			setContentView(mParentView);
			// Returns orientation to the sensor and clears only the fullscreen bit, leaving the
			// other window flags as they were.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attrs);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			// Progress runs 0 to 100; it is passed to the loading bar and also stored on the view
			// itself.
			setLoadingProgress(newProgress, ((MLWebView) view).getTag());
			((MLWebView) view).loadingProgress = newProgress;
		}
	}

	// OnClickLeftMenu methods
	@Override
	public void OnItemClick(CategoryPage cat_pages, Activity mActivity, Context mContext, DrawerLayout mDrawerLayout,
			ActionBar mActionBar, LinearLayout mLinear, int position) {

		// Only the position is used; navigation is handed to leftMenu.
		leftMenu.launchPageOrTabs(position, false, 0, leftMenu);
	}

	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
		// At the very top of the scroll this calls ArticleActivity's static showActionBar, not
		// this class's.
		if (y == 0) {
			ArticleActivity.showActionBar(true);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		// A long press on an image adds a single save item and remembers the image address; any
		// other hit type calls longClick.
		if (v instanceof WebView) {
			WebView.HitTestResult result = ((WebView) v).getHitTestResult();
			if (result != null) {
				int type = result.getType();

				if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
					imageUrl = result.getExtra();
					menu.setHeaderTitle(this.getString(R.string.image_menu));
					menu.add(Menu.NONE, v.getId(), Menu.NONE, this.getString(R.string.save_image));

				}
				else {
					longClick();
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// Only the save-image item is handled here; any other item returns false.
		if (this.getString(R.string.save_image).equals(item.getTitle())) {

			if (!CommonFunctions.hasInternet(this)) {
				Toast.makeText(this, this.getString(R.string.image_not_saved), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, this.getString(R.string.downloading), Toast.LENGTH_SHORT).show();
				// Downloads the address captured when the context menu was built.
				downloadImage(imageUrl);
			}

		} else {
			return false;
		}
		return true;
	}

	public void downloadImage(String url_image) {

		// Uses the shared download manager instance.
		ZalverelDownloadManager downloadManager = ZalverelDownloadManager.getDownloadManager();
		downloadManager.downloadImage(url_image);

	}

	public boolean longClick() {
		return mShowBar;
	}

	/**
	 * Shows nothing for Disqus or Facebook comments or for a zero count, otherwise the number,
	 * e.g. 3 shows "3" and 0 shows "".
	 */
	public void setCommentsCount(int count) {
		if (mItemComments != null) {
			if (mTextComments != null) {
				if (getResources().getBoolean(R.bool.show_discus) || getResources().getBoolean(R.bool.show_facebook))
					mTextComments.setText("");
				else
					if (count > 0) {
						mTextComments.setText("" + count);
					} else {
						mTextComments.setText("");
					}
			}
		}
	}

	/**
	 * Used by the retry button: fetches the post again in the background, then loads its HTML into
	 * webView, or shows the error layout and hides the loading layout.
	 */
	private class LoadSingleArticleData extends AsyncTask<Void, Void, Void> {

		String data = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// Uses the same intent id that onCreate used.
			int number = getIntent().getIntExtra(EXTRA_ID, 0);
			post = WordpressRequests.getPost(SingleArticleActivity.this, number);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (post != null) {
				data = post.getContent();
				// The link is made again because post is a new object after the fetch.
				post.parentWebView = webView;
				webView.loadDataWithBaseURL(SettingsUtils.getRootUrl(), data, "text/html", "utf-8", "");
			} else {
				layout_error.setVisibility(View.VISIBLE);
				layout_loading.setVisibility(View.GONE);
			}

		}

	}

	// launch images after click
	@Override
	public void launchImages(String uri) {
		launchImageViewer(uri);
	}

	/**
	 * Builds a script that walks document.images. For each image it climbs the ancestors to the
	 * first link: a linked image adds the href to names and its src to matches, while an unlinked
	 * one adds its src to both. It then calls jsInterface.fillImageArray with both arrays joined
	 * by line breaks, which no address holds, unlike commas, and the tapped URL.
	 */
	private void launchImageViewer(String uri) {

		// escape the url so it stays inside the JavaScript string literal
		String safeUri = uri == null ? null : uri.replace("\\", "\\\\").replace("\"", "\\\"");

		// images in list
		String postDocument = "var names = []; var matches = []; for (var i = 0, len = document.images.length; i < len; i++) { "
				+ "    var parent = document.images[i].parentNode; "
				+ "    var found = false; "
				+ "    while(parent != null && parent != undefined && parent != document) { "
				+ "        if(parent.tagName.toUpperCase() == 'A') { "
				+ "            names.push(parent.getAttribute('href')); " + "            matches.push(document.images[i].src); " + "            found = true; "
				+ "            break; " + "        } " + "        parent = parent.parentNode; " + "    } "
				+ "    if(found == false) { " + "        names.push(document.images[i].src); "
				+ "        matches.push(document.images[i].src); " + "    } " + "} " + "jsInterface.fillImageArray(names.join('\\n'), matches.join('\\n'), \"" + safeUri + "\")";

		// The script runs in the post's web view and is skipped when there is no post.
		if (post != null) {
			post.parentWebView.loadUrl("javascript:" + postDocument);
		}
	}

	/**
	 * Exposed to page script as jsInterface; fillImageArray may be called off the UI thread, so it
	 * posts its work with runOnUiThread.
	 */
	public class JavaScriptInterface {
		Context mContext;

		/**
		 * Case-insensitive suffix test: "A.JPG" passes, but "a.jpg?x=1" does not.
		 */
		private boolean hasImageSuffix(String url) {
			url = url.toLowerCase();
			return url.endsWith(".jpeg") || url.endsWith(".png") || url.endsWith(".jpg") || url.endsWith(".gif");
		}

		/**
		 * Linear search by equals; a null list counts as not containing the URL.
		 */
		private boolean hasUrlAdded(ArrayList<String> imageArr, String url) {
			if (imageArr != null) {
				for (int j = 0; j < imageArr.size(); j++) {
					String imgElement = imageArr.get(j);
					if (imgElement.equals(url)) {
						return true;
					}
				}
				return false;
			} else {
				return false;
			}
		}

		/** Instantiate the interface and set the context */
		JavaScriptInterface(Context c) {
			mContext = c;
		}

		/** Build the image list from the web page and open the image viewer */
		@JavascriptInterface
		public void fillImageArray(final String hrefs, final String strMatches, final String url) {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (post != null) {

						ArrayList<String> imagesArr = new ArrayList<String>();

						Post tPost = post;
						String tUrl = url;

						int i;
						int offset = 0;
						int selectedOffset = -1;
						// First adds the post's media images by their largest URL, in order and
						// without duplicates, noting where the tapped URL falls, e.g. media a.jpg,
						// b.jpg with b.jpg tapped gives selectedOffset 1.
						for (i = 0; i < tPost.medias.getList_images().size(); i++) {
							String url_image = tPost.medias.getList_images().get(i).getLargestImageUrl();
							if ((url_image != null) && (url_image.length() > 0) && !hasUrlAdded(imagesArr, url_image)) {
								imagesArr.add(url_image);
								if (url_image.equals(tUrl)) {
									selectedOffset = offset;
								}
								offset++;
							}
						}
						// If item is not found then the selected offset will be -1;
						int itemSelectedIndex = -1;

						// Splitting both strings on line breaks, keeping empty entries, keeps
						// entry i of names paired with entry i of matches.
						String strArr[] = hrefs.split("\n", -1);
						String strMatchesArr[] = strMatches.split("\n", -1);
						for (i = 0; i < strArr.length; i++) {
							String szSrc = strArr[i];
							// Entries containing "/stats." are ignored here and in the loop below.
							if (szSrc.contains("/stats.")) {
								continue;
							}

							if (strMatchesArr[i].equals(tUrl)) {
								itemSelectedIndex = i;
								break;
							}
						}

						// Stops when the tapped URL matches neither a media image nor a page
						// image.
						if ((selectedOffset == -1) && (itemSelectedIndex == -1)) {
							return;
						}

						// If the tapped image sits inside a link whose href differs from it and is
						// not an image file, the link is followed instead: handleUrlLoad is tried
						// first and loadUrl is used only if that returns false. No viewer is
						// opened.
						if (itemSelectedIndex >= 0) {
							String aHref = strArr[itemSelectedIndex];
							if (aHref.equals(tUrl) == false && !hasImageSuffix(aHref)) {
								if (tPost.parentWebView != null) {
									if (!tPost.parentWebView.handleUrlLoad(aHref)) {
										tPost.parentWebView.loadUrl(aHref);
									}
								}
								return;
							}
						}

						// If none found then buid the array from our side.
						for (i = 0; i < strArr.length; i++) {
							String szSrc = strArr[i];
							if (szSrc.contains("/stats.")) {
								continue;
							}
							if (((szSrc.equals(strMatchesArr[i])) || hasImageSuffix(szSrc)) && !hasUrlAdded(imagesArr, szSrc)) {
								imagesArr.add(szSrc);
								if (selectedOffset == -1) {
									if ((strMatchesArr[i].equals(tUrl)) || (szSrc.equals(tUrl))) {
										selectedOffset = imagesArr.size() - 1;
									}
								}
							}
						}

						if (imagesArr.size() != 0) {

							List<String> strList = new ArrayList<String>(imagesArr);
							// Removes every empty string and null before the list becomes the
							// viewer's array.
							strList.removeAll(Arrays.asList("", null));

							String imageUrls[] = strList.toArray(new String[strList.size()]);

							Intent intent = new Intent(SingleArticleActivity.this, ImagePagerActivity.class);

							intent.putExtra(ImagePagerActivity.EXTRA_IMAGES, imageUrls);
							// The viewer opens on the tapped image's offset within the combined
							// list.
							intent.putExtra(ImagePagerActivity.EXTRA_POSITION, selectedOffset);

							startActivity(intent);
						}
					}
				}
			});

		}
	}
}
