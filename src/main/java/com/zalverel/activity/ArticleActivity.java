/*
 * Shows articles as swipeable pages, each hosting an MLWebView, and wires the action bar, ads,
 * left drawer and full-screen video around them. onCreate reads the EXTRA_ACT extra to take either
 * the home screen's current category (all its articles) or a single post from static fields of the
 * calling screen, then builds ViewPagerAdapter. Each page change goes through onPageSelected,
 * which refreshes the comment count, share button and favorite star and reloads the web views of
 * the other pages. An image tap runs launchImageViewer, whose script calls back
 * JavaScriptInterface.fillImageArray to build a gallery for ImagePagerActivity.
 * ZalverelWebChromeClient swaps the content for a full-screen custom view and back, keeping that
 * state in fields of the activity.
 */
package com.zalverel.activity;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import com.zalverel.object.Category;
import com.zalverel.object.CategoryPage;
import com.zalverel.object.Post;
import com.zalverel.sqlite.FavoritesTable;
import com.zalverel.tools.AdsController;
import com.zalverel.tools.ArticleViewPager;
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
import com.obtetec.android.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Article activity for Actionbar version 
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ArticleActivity extends BaseFragmentActivity implements OnClickLeftMenu, ShareActionProvider.OnShareTargetSelectedListener, ObservableScrollView.ScrollViewListener, ViewPager.OnPageChangeListener, ImageClickListener{

	/**
	 * Flipped by every showActionBar call whatever its argument; longClick returns it.
	 */
	private static Boolean mShowBar = true; // define scrolled
	/**
	 * Set by onCreateContextMenu when the long-pressed element is an image and read later by
	 * onContextItemSelected to download that image; being static, it is shared by all instances.
	 */
	private static String imageUrl;   //a link to image that clicked for long time
	/**
	 * EXTRA_ACT takes one of the ACTIVITY_ values or FROM_PUSH, which onCreate uses to decide
	 * which screen's current article to show; EXTRA_NUMBER is the starting page index.
	 */
	public static String EXTRA_ACT = "ACTIVITY", EXTRA_NUMBER = "NUMBER",
			ACTIVITY_SEARCH = "SEARCH", ACTIVITY_HOME = "HOME",
			ACTIVITY_FAVORITES = "FAVORITES",
			FROM_PUSH = "FROM_PUSH";
	/**
	 * Static so the static showActionBar can reach it; it is assigned in setUpActionBar, so
	 * showActionBar needs an instance to have run onCreate first.
	 */
	private static ActionBar mActionBar;
	/**
	 * Set by openComments just before starting CommentActivity, when neither Disqus nor Facebook
	 * comments are enabled.
	 */
	public static Post mStaticPost; // reference to post
	/**
	 * Copied from HomepageActivity in onCreate and handed to LeftMenu to build the drawer.
	 */
	public static CategoryPage cat_pages_menu;
	/**
	 * Category whose article list fills the pager and whose name goes to post-open tracking; null
	 * when opened from search, favorites or a push, so the pager holds one post.
	 */
	private Category category;

	/**
	 * Share action item; configureShareItem does nothing while it is null, before the menu is
	 * created.
	 */
	MenuItem itemShare;
	// ///left navigation
	private LeftMenu leftMenu;

	private DrawerLayout mParentView;
	private ArticleViewPager mViewPager;
	private ViewPagerAdapter mViewPagerAdapter;
	/**
	 * Found in onPrepareOptionsMenu; changeIcFav skips the icon update while it is null.
	 */
	private MenuItem mFavouriteItem;
	private MenuItem mItemComments;
	private TextView mTextComments;
	/**
	 * Created in onPrepareOptionsMenu, so onPageSelected only re-reads the favorite state once the
	 * menu has been prepared at least once.
	 */
	private FavoritesTable mFavoritesTable;
	/**
	 * Favorite state of the post on the current page; toggled locally after add/remove without
	 * re-reading the table.
	 */
	boolean mIsFavorite = false;

    /**
     * Full-screen video state, shared by every page's chrome client so whichever client hides the
     * view can restore the layout.
     */
    private FrameLayout mCustomViewContainer;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private View mCustomView;
    private RelativeLayout mContentView;
    /**
     * Points at the chrome client of the most recently instantiated page; onBackPressed uses it to
     * leave full screen.
     */
    private ZalverelWebChromeClient mWebChromeClient = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The EXTRA_ACT extra must be present, since equals is called on it; an unknown value
		// leaves post null and keeps the home category.
		String act = getIntent().getStringExtra(EXTRA_ACT);
		Post post = null;
		// Defaults to the home screen's category; every branch except ACTIVITY_HOME clears it so
		// the pager is built from the single post.
		category = HomepageActivity.mCurrentCat;
		if (act.equals(ACTIVITY_HOME)) {
			post = HomepageActivity.mCurrentArticle;
		} else if (act.equals(ACTIVITY_SEARCH)) {
			category = null;
			post = SearchActivity.mCurrentArticle;
		} else if (act.equals(ACTIVITY_FAVORITES)) {
			category = null;
			post = FavoritesActivity.mCurrentArticle;
		} else if (act.equals(FROM_PUSH)) {
			category = null;
			post = HomepageActivity.mCurrentArticle;
		}

		cat_pages_menu = HomepageActivity.cat_pages_menu;

		// Without menu pages or a post, the home screen is started with clear-top so an existing
		// instance is reused, and this screen closes without building the pager.
		if (cat_pages_menu == null || post == null) {
			Intent intent = new Intent(ArticleActivity.this,
					HomepageActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);
			finish();
			return;
		}
		setContentView(R.layout.activity_article);

		mViewPager = (ArticleViewPager) findViewById(R.id.pager);
		mParentView = (DrawerLayout) findViewById(R.id.drawer_layout);

		// Index into the category's article list; with a single post only 0 is a valid page.
		int number = getIntent().getIntExtra(EXTRA_NUMBER, 0);
		if (category != null) {
			mViewPagerAdapter = new ViewPagerAdapter(category, this);
		} else {

			mViewPagerAdapter = new ViewPagerAdapter(post, this);
		}

		mViewPager.setAdapter(mViewPagerAdapter);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setCurrentItem(number);

		setUpActionBar();

		// Ads go in the bottom or top slot depending on the settings; only the chosen slot is made
		// visible.
		RelativeLayout adTarget;
		if(Utils.SettingsUtils.isBottomAds()) {
			adTarget = (RelativeLayout)findViewById(R.id.bottom_ad);
		} else {
			adTarget = (RelativeLayout)findViewById(R.id.top_ad);
		}
		adTarget.setVisibility(View.VISIBLE);
		CommonFunctions.insertAd(this, this, adTarget, getWindowManager());

		// The drawer layout itself is passed as the root view from which LeftMenu finds its parts.
		leftMenu = new LeftMenu(findViewById(R.id.drawer_layout), cat_pages_menu, this, this, this);
		createProgress();
		AdsController.showInterstitial(this, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Closes the drawer on every resume so returning to the article never shows the menu open.
		leftMenu.mDrawerLayout.closeDrawer(leftMenu.layout);
	}

	@Override
	protected void onPause() {
		super.onPause();	
		// Reloads the current page's web view from its stored content, or for lazy posts from the
		// full-article URL with post_id and fullcontent=true, the same reset onPageSelected gives
		// to pages left behind.
		Post tPost = mViewPagerAdapter.getObject(mViewPager.getCurrentItem());
		if(tPost.parentWebView != null) {
			if(tPost.lazy) {
				String strURL = Utils.SettingsUtils.getFullArticleUrl() + "?post_id=" + tPost.id + "&fullcontent=true";
				tPost.parentWebView.loadUrl(strURL);
			} else {
				String data =  tPost.getContent();
				tPost.parentWebView.loadDataWithBaseURL(Utils.SettingsUtils.getRootUrl(), data, "text/html", "utf-8", "");
			}
		}
	}


	//setup actionbar
	public void setUpActionBar(){
		//get actionbar
		mActionBar = getActionBar();
		
		//setHome as up
		mActionBar.setDisplayShowTitleEnabled(false);

		// The up arrow arrives as android.R.id.home in onOptionsItemSelected, which finishes with
		// a slide animation.
		mActionBar.setDisplayHomeAsUpEnabled(true);
		Utils.ActionBarUtils.setupActionBar(this);
	}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
	// The menu is only inflated when the current page has a post; returning false leaves the
	// activity without an options menu.
	Post post = mViewPagerAdapter.getObject(mViewPager.getCurrentItem());
	if (post != null) {

		getMenuInflater().inflate(R.menu.menu_article, menu);
		mItemComments = menu.findItem(R.id.action_comment);
		Resources res = BaseApplication.getInstance().getResources();
		// With show_comments set, the comment item's action view gets a click handler that opens
		// comments and a label showing the count; otherwise the item is hidden.
		if (res.getBoolean(R.bool.show_comments)) {
			ImageButton ib = (ImageButton) mItemComments.getActionView().findViewById(R.id.button);
			if(Utils.SettingsUtils.isActionBarTextDark(this)) {
				ib.setImageResource(R.drawable.ic_menu_comment_dark);
			}
			ib.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openComments();
				}
			});
			mTextComments = (TextView) mItemComments.getActionView().findViewById(R.id.comments);
			setCommentsCount(post.comments_count);
		} else {
			mItemComments.setVisible(false);
		}

		itemShare = menu.findItem(R.id.action_share);
		 res = BaseApplication.getInstance().getResources();
		// Share is shown only when the show_share resource is true.
		if (res.getBoolean(R.bool.show_share)) {
			configureShareItem(post.getURL());
		} else {
			itemShare.setVisible(false);
		}			
		return true;
	}
	return false;
}

@SuppressWarnings("deprecation")
private void configureShareItem(final String url) {
	if (null != itemShare) {

		// Called on menu creation and again on every page change, each time replacing the click
		// listener.
		ImageButton ib = (ImageButton) itemShare.getActionView().findViewById(R.id.button);
		if(Utils.SettingsUtils.isActionBarTextDark(this)) {
			ib.setImageResource(R.drawable.ic_share_dark);
		}
		ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The post is looked up when the button is clicked, so sharing always targets the
				// page visible at that moment.
				Post post = mViewPagerAdapter.getObject(mViewPager.getCurrentItem());
				Utils.ShareUtils.sharePost(ArticleActivity.this, post);
			}
		});
	}
}


	@Override
	public boolean onShareTargetSelected(ShareActionProvider source,
			Intent intent) {
		// Records the target app's package and the EXTRA_URL extra before starting the chosen
		// share intent.
		EventsTracker.getTracker().trackShare(intent.getComponent().getPackageName(), intent.getStringExtra("EXTRA_URL"));
		startActivity(intent);
		return true;
	}


@Override
public boolean onOptionsItemSelected(MenuItem item) {
	
	
	switch (item.getItemId()) {
	case android.R.id.home: {

		finish();
		overridePendingTransition(R.anim.left_to_right, android.R.anim.fade_out);
		break;
	}
	case R.id.action_favorite:
	{
		Post post = mViewPagerAdapter.getObject(mViewPager.getCurrentItem());
		// The current flag is passed so CommonFunctions can decide between adding and removing;
		// the flag and icon are then flipped locally.
		CommonFunctions.addFavoritePost(getApplicationContext(), post, mIsFavorite);
		mIsFavorite = !mIsFavorite;
		changeIcFav();
		break;
	}
	default:
		break;
	}

	// Returns true for every item, including ones not handled here.
	return true;
}

public void openComments() {
	
	Post post = mViewPagerAdapter.getObject(mViewPager.getCurrentItem());

	// Three comment modes chosen by resource flags, in order: Disqus, then Facebook, then the
	// native CommentActivity; if both Disqus and Facebook are true, Disqus wins.
	if (CommonFunctions.hasInternet(getApplicationContext())) {
		if (getApplicationContext().getResources().getBoolean(R.bool.show_discus)) {
			MySharedPreferences sp = new MySharedPreferences(getApplicationContext());
			sp.getUserPreferences();
			String url = getApplicationContext().getResources().getString(R.string.discus_url);
			// The post id is appended with "&", so it joins a query already present in the
			// discus_url resource string.
			url += "&post_id=" + post.id;
			Intent intent = new Intent(getApplicationContext(), DisscusCommentsActivity.class);
			intent.putExtra(WebActivity.EXTRA_URL, url);
			startActivity(intent);
			overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);
		} else if (getApplicationContext().getResources().getBoolean(R.bool.show_facebook)) {
			String url = post.url;
			Intent intent = new Intent(getApplicationContext(), FacebookCommentsActivity.class);
			intent.putExtra(WebActivity.EXTRA_URL, url);
			startActivity(intent);
			overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);
		} else {
			// CommentActivity gets its post through this static field rather than an intent extra.
			mStaticPost = post;
			Intent intent = new Intent(getApplicationContext(), CommentActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);
		}
	} else {
		Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_internet), Toast.LENGTH_LONG).show();
	}
}

// refresh the favorite state of the current post
@Override
public boolean onPrepareOptionsMenu(Menu menu) {
	super.onPrepareOptionsMenu(menu);
	mFavouriteItem = menu.findItem(R.id.action_favorite);
	
	// The table is opened, queried and closed on every prepare, so no connection stays open
	// between calls.
	mFavoritesTable = new FavoritesTable( getApplicationContext());
	mFavoritesTable.open();
	
	Post post = mViewPagerAdapter.getObject(mViewPager.getCurrentItem());
	mIsFavorite = mFavoritesTable.checkIfFavoriteInTable(post.getId());
	
	//close table
	mFavoritesTable.close();

	SharedPreferences mSettingsPreferences = Utils.SettingsUtils.getSettingsPreference(this);
	// The show_favorites setting defaults to true; when false the star is removed from the menu,
	// otherwise its icon is refreshed.
	if (!mSettingsPreferences.getBoolean("show_favorites", true)) {
		menu.removeItem(R.id.action_favorite);
	} else {
		changeIcFav();
	
	}

	return true;
}

@Override
public void onBackPressed() {
		// While a full-screen custom view is showing, back leaves full screen instead of closing
		// the article.
		if (mCustomView != null && mWebChromeClient != null) {	
				mWebChromeClient.onHideCustomView();
		}
		else {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_right, android.R.anim.fade_out);
		}

}

public void changeIcFav () {
	if(null != mFavouriteItem){
		// The "on" star ignores the dark action bar setting; only the "off" star has dark and
		// light variants.
		if (mIsFavorite) {
			mFavouriteItem.setIcon(R.drawable.ic_star_on);
		} else {
			if(Utils.SettingsUtils.isActionBarTextDark(this)) {
				mFavouriteItem.setIcon(R.drawable.ic_star_dark);
			} else {
				mFavouriteItem.setIcon(R.drawable.ic_star);
			}
			
		}
	}
}

public static void showActionBar(Boolean show) {
	if (show) {
		mActionBar.show();	
	} else {
		mActionBar.hide();
	}
	// Toggles regardless of the argument; for example two calls with true leave mShowBar as it
	// started.
	mShowBar = !mShowBar;
}

//CLass for view pager
public class ViewPagerAdapter extends PagerAdapter {

	Context mContext;
	List<Post> mPosts;

	/**
	 * Pages map one-to-one to the category's article list, in its order.
	 */
	public ViewPagerAdapter(Category cat, Context context) {
		mPosts = cat.getList_articles();
		mContext = context;
	}

	/**
	 * Single-page pager for a post opened outside a category.
	 */
	public ViewPagerAdapter(Post post, Context context) {
		mPosts = new ArrayList<Post>();
		mPosts.add(post);
		mContext = context;
	}

	@Override
	public int getCount() {
		return mPosts.size();
	}

	public Post getObject(int position) {
		// Returns null for an index past the end instead of throwing.
		return position < mPosts.size() ? mPosts.get(position) : null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public Object instantiateItem(View pager, int position) {
		final Post post = mPosts.get(position);
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each page inflates its own layout_web with a header image, web view, error layout and
		// loading layout.
		final View layout = mInflater.inflate(R.layout.layout_web, null);

		final ImageView img = (ImageView) layout.findViewById(R.id.article_img);
		final MLWebView webView = (MLWebView) layout.findViewById(R.id.txt_descr_art);
		final RelativeLayout layout_error = (RelativeLayout) layout.findViewById(R.id.layout_error);
		final RelativeLayout layout_loading = (RelativeLayout) layout.findViewById(R.id.layout_loading);


		Button btn_retry_connection = (Button) layout.findViewById(R.id.btn_retry_connection);
		btn_retry_connection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry only proceeds with a connection: it hides the error, shows the loading
				// layout and asks the web view to reload the post.
				if (CommonFunctions.hasInternet(getApplicationContext())) {
					layout_error.setVisibility(View.GONE);
					layout_loading.setVisibility(View.VISIBLE);
					webView.reloadArticle(ArticleActivity.this, post, layout_error);
					
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_internet), Toast.LENGTH_LONG).show();

				}
			}
		});

		webView.setup(ArticleActivity.this);
		webView.setImageTouchListener(ArticleActivity.this);
		// The name "jsInterface" must match the object the script in launchImageViewer calls.
		webView.addJavascriptInterface(new JavaScriptInterface(ArticleActivity.this), "jsInterface");
		// Long presses on the web view reach onCreateContextMenu.
		registerForContextMenu(webView);
		ParallaxScrollView scrollView = (ParallaxScrollView) layout.findViewById(R.id.scroll_view);
		// Scrolls reach onScrollChanged, which shows the action bar at the top.
		scrollView.setScrollViewListener(ArticleActivity.this);
		if (webView!= null) {
			SharedPreferences settings = getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE);


			// The featured image needs both the user setting (default false) and the
			// enable_featured_images resource, plus a first image with a big thumbnail URL.
			boolean enabled = (settings.getBoolean("enable_featured_images", false) && getResources().getBoolean(R.bool.enable_featured_images));

			if  (post.getMedias().list_images.size() > 0 && post.getMedias().list_images.get(0).getBig_thumb_url() != null  && enabled) {

				BitmapFactory.Options options = new BitmapFactory.Options();
				DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
						.cacheInMemory(true).decodingOptions(options)
						.cacheOnDisc(true).build();
				// The image loader is initialised before displayImage uses it.
				BaseApplication.initImageLoader(ArticleActivity.this);
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageLoader.getInstance().displayImage(post.getMedias().list_images.get(0).getBig_thumb_url(), img, defaultOptions);
				img.setVisibility(View.VISIBLE);
				// The scroll view uses the header image as its parallax background.
				scrollView.setBackgroundView(img);


				img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						launchImages(post.getMedias().list_images.get(0).getLargestImageUrl());
						
					}
				});
			}

			// Each page gets its own chrome client, and the activity field is overwritten so it
			// refers to the newest page's client.
			ZalverelWebChromeClient wcc = new ZalverelWebChromeClient();
			webView.setWebChromeClient(wcc);
		    // The page position as tag lets setLoadingProgress ignore progress from pages that are
		    // not current.
		    webView.setTag(position);

		    mWebChromeClient = wcc;
		    boolean lazyLoading = false;
		    String data=null;
			// Lazy posts are fetched by reloadArticle, which receives the error layout; other
			// posts load stored content, and null content shows the error layout.
			if( post.lazy ) {
				webView.reloadArticle(ArticleActivity.this, post, layout_error);
				lazyLoading = true;
			} else if(post == null) {
				data = "";
			} else {
				data = post.getContent();
			}
			if(data == null && !lazyLoading) {
				layout_error.setVisibility(View.VISIBLE);
			} else if( !lazyLoading ) {
				webView.loadDataWithBaseURL(Utils.SettingsUtils.getRootUrl(), data, "text/html", "utf-8", "");
			}
			// Back-reference used by onPause, onPageSelected, launchImageViewer and fillImageArray
			// to reach this page's web view.
			post.parentWebView = webView;
			if (category != null) {
				EventsTracker.getTracker().trackPostOpen(post, category.name);
			} else {
				// A blank category name is tracked when the pager was built from a single post.
				EventsTracker.getTracker().trackPostOpen(post, " ");	
			}
		}
		((ViewPager) pager).addView(layout);
		// The inflated layout is both added to the pager and returned as the page key, which
		// isViewFromObject matches by equality.
		return layout;
	}

	/**
	 * A page leaving the pager's range is removed from the pager, so instantiateItem can add it
	 * afresh when it comes back.
	 */
	@Override
	public void destroyItem(View pager, int position, Object object) {
		((ViewPager) pager).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

}

public void createProgress() {
	LoadingBarUtils.createProgress(this);
}

public void setLoadingProgress(final int progress, Object tag) {
	// The tag is unboxed to the page position, so only the current page drives the bar; for
	// example progress from page 2 while page 1 is shown is ignored.
	if((Integer)tag == mViewPager.getCurrentItem())
    	LoadingBarUtils.setLoadingProgress(this, progress);
}

public void updateProgressOnPageUpdate(final WebView view) {
	LoadingBarUtils.updateProgressOnPageUpdate(this, (MLWebView) view);
}

@Override
public void OnItemClick(com.zalverel.object.CategoryPage cat_pages,
			Activity activity, Context context, DrawerLayout mDrawerLayout,
			ActionBar actionBar, LinearLayout layout, int position) {
		// Drawer clicks are delegated to LeftMenu with the tapped position.
		leftMenu.launchPageOrTabs(position, false, 0, leftMenu);
}

//Function using for scroll detection, need for show/hide actionbar
@SuppressWarnings("deprecation")
@Override
public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
		int oldx, int oldy) {
	// Only reaching the very top (y 0) shows the action bar; nothing here hides it.
	if (y == 0) {
		ArticleActivity.showActionBar(true);
	}

}

//Creating context menu for saving images
@SuppressWarnings("deprecation")
@Override
public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	// Image and linked-image hits get a save menu whose item id is the web view's id; any other
	// hit calls longClick, whose result is ignored.
	if (v instanceof WebView) {
		WebView.HitTestResult result = ((WebView) v).getHitTestResult();
		if (result != null) {
			int type = result.getType();
			// check the type of clicked element
			if (type ==  android.webkit.WebView.HitTestResult.IMAGE_TYPE
					|| type ==  android.webkit.WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {

				// get imageUrl
				imageUrl = result.getExtra();

				// adding item to menu.
				menu.setHeaderTitle(getString(R.string.image_menu));
				menu.add(Menu.NONE, v.getId(), Menu.NONE, getString(R.string.save_image));

			} else {// if clicked element is not image
				longClick();
			}
		}
	}
}

//Handle context menu element clicks
@Override
public boolean onContextItemSelected(MenuItem item) {
	// Only the save-image item is handled; other items return false for default handling.
	if (getString(R.string.save_image).equals(item.getTitle())) {
		if (!CommonFunctions.hasInternet(this)) {
			// alerts user that image wasn't downloaded
			Toast.makeText(this, getString(R.string.image_not_saved), Toast.LENGTH_LONG).show();
		} else {// downloads image
			Toast.makeText(this, getString(R.string.downloading), Toast.LENGTH_SHORT).show();
				// Downloads the URL saved by onCreateContextMenu for the last long-pressed image.
				downloadImage(imageUrl);
		}
	} else {
		return false;
	}
	return true;
}

public void downloadImage(String url) {
	Utils.ZalverelDownloadManager.getDownloadManager().downloadImage(url);
}

//long click
public boolean longClick() {
	// Returns the static flag toggled by showActionBar.
	return mShowBar;
}

@Override
public void onPageScrollStateChanged(int state) {}

@Override
public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

public void setCommentsCount(int count) {
	if (mItemComments != null && mTextComments != null) {
		// The count is left blank for Disqus or Facebook comments; native comments show a number
		// only when positive, e.g. 0 gives "" and 5 gives "5". Nothing happens before
		// onCreateOptionsMenu has found the views.
		if (getResources().getBoolean(R.bool.show_discus) || getResources().getBoolean(R.bool.show_facebook)) {
			mTextComments.setText("");

		} else if (count > 0) {
			mTextComments.setText("" + count);
		} else {
			mTextComments.setText("");
		}
	}
}
//update the action bar for the selected page
@Override
public void onPageSelected(int position) {
		// position is the newly selected page index.
		Post post = mViewPagerAdapter.getObject(position);
		setCommentsCount(post.comments_count);
		configureShareItem(post.getURL());
		
		if (post.parentWebView != null) {
			updateProgressOnPageUpdate(post.parentWebView);
		}
		// Favorite state is re-read only once onPrepareOptionsMenu has created the table; before
		// that the previous flag is shown.
		if(mFavoritesTable != null){
			mFavoritesTable.open();
			mIsFavorite = mFavoritesTable.checkIfFavoriteInTable(post.getId());
			mFavoritesTable.close();
		}
		changeIcFav();

		// Reset all page views other than the new
		for(int idx = 0; idx < mViewPagerAdapter.getCount(); idx++) {
			// Every other page with a web view is reloaded from its content or full-article URL;
			// for example with 5 pages, selecting 2 reloads 0, 1, 3 and 4.
			if(idx != position) {
				Post tPost = mViewPagerAdapter.getObject(idx);
				if(tPost.parentWebView != null) {
					if(tPost.lazy) {
						String strURL = Utils.SettingsUtils.getFullArticleUrl() + "?post_id=" + tPost.id + "&fullcontent=true";
						tPost.parentWebView.loadUrl(strURL);
					} else {
						String data =  tPost.getContent();
						tPost.parentWebView.loadDataWithBaseURL(Utils.SettingsUtils.getRootUrl(), data, "text/html", "utf-8", "");
					}
				}
			}
		}
}
    
	@Override
	public void launchImages(String url) {
		// Called by the web view's image touch listener and by the featured image click.
		launchImageViewer(url);
	}
  
	// We store images as
    //---- <a> tag href image url
    //------ img src
	// so we are checking which has duplicate.. and go for images that are unique ( non duplicate items)
	public class JavaScriptInterface {

		Context mContext;
		
		/** Instantiate the interface and set the context */
	    JavaScriptInterface(Context c) {
	        // Kept from the page's construction; the methods below use the activity's pager
	        // instead.
	        mContext = c;
	    }
	    
	    private boolean hasImageSuffix(String url) {
	    	// Case-insensitive suffix check; "a.JPG" is true but "a.jpg?x=1" is false because of
	    	// the query.
	    	String tUrl = url.toLowerCase();
	    	if( tUrl.endsWith(".jpeg") || tUrl.endsWith(".png") || tUrl.endsWith(".jpg") || tUrl.endsWith(".gif") ) {
	    		return true;
	    	} else {
	    		return false;
	    	}
	    }
	    
	    private boolean hasUrlAdded(ArrayList<String> list, String url) {
	    	// Linear scan with equals; a null list counts as not added.
	    	if(list != null) {
		    	for (int idx = 0; idx < list.size(); idx++) {
		    		if(list.get(idx).equals(url)) {
		    			return true;
		    		}
		    	}
	    	} else {
	    		return false;
	    	}
	    	return false;
	    }
	    
	    @JavascriptInterface
	    public void fillImageArray(String hrefs,String strMatches,String url) {
	    	
	    	// hrefs holds line-joined link hrefs (or image srcs for unlinked images), strMatches
	    	// the line-joined image srcs in the same order, and url the tapped image; addresses
	    	// may hold commas, so the entries are split on line breaks, keeping empty ones.
	    	final String hrefs2 = hrefs;
	    	final String strMatches2 = strMatches;
	    	final String url2 = url;
	    	// UI operations have to run on the UI thread
	    	ArticleActivity.this.runOnUiThread(new Runnable() {
	    		
	    		public void run() {
	    			
	    			// imageIdx is the tapped image's position in imageList; itemIdx is its
	    			// position among the DOM pairs.
	    			int imageIdx = -1;
	    			int itemIdx = -1;
	    			ArrayList<String> imageList = new ArrayList<String>();
            		Post tPost = mViewPagerAdapter.getObject(mViewPager.getCurrentItem());
	    			
	        		String tUrl = url2;

	    			// Check post object first before iterating the webview images
        			int tIdx = 0; 
	        		// The post's own media come first, deduplicated; tIdx counts only added URLs
	        		// so it equals the list position, e.g. media [a, a, b] with b tapped gives
	        		// list [a, b] and imageIdx 1.
	        		for(int i = 0; i < tPost.medias.getList_images().size(); i++) {
	        			String lUrl = tPost.medias.getList_images().get(i).getLargestImageUrl();
	        			if(lUrl != null && lUrl.length() > 0) {
	        				// Check for duplicates
		        			if(!hasUrlAdded(imageList, lUrl)) {
		        				imageList.add(lUrl);
		        				if(lUrl.equals(tUrl)) {
		        					imageIdx = tIdx;
		        				}
			        			tIdx++;
		        			}
	        			}
	        		}
	        		
	    	    	String items[] = hrefs2.split("\n", -1);
	    	    	String matches[] = strMatches2.split("\n", -1);
					int i;
	    	    	// Finds the first pair, skipping stats URLs, whose image src is the tapped
	    	    	// URL.
	    	    	for(i = 0; i < items.length; i++) {
	    	    		// if its a stats URL - skip this
	    	    		if(items[i].contains("/stats.")) {
	    	    			// skip this
	    	    		} else {
	    		    		if( matches[i].equals(tUrl) ) {

	    		    			itemIdx = i;
	    		    			break;
	    		    		} 
	    	    		}
	    	    	}
	    	        // If the tapped URL matches neither a media image nor a DOM image, nothing
	    	        // happens.
	    	        if (imageIdx != -1 || itemIdx != -1) {

						if (itemIdx >= 0) {
							// A tapped image wrapped in a link to a non-image page opens that link
							// instead of the gallery, giving handleUrlLoad the first chance to
							// handle it.
							String aTagHref = items[itemIdx];
							// check if the image - is the image itself - or is
							// it the link ? a png / jpg / gif etc ?
							if (!aTagHref.equals(tUrl) && !hasImageSuffix(aTagHref)) {
								// It is a link..
								// Load the webpage URL
								if (tPost.parentWebView != null && !tPost.parentWebView.handleUrlLoad(aTagHref))
									tPost.parentWebView.loadUrl(aTagHref);
								return;
							}
						}

	    	    	// Items may reference the same image url in href and img src
	    	    	for(i = 0; i < items.length; i++) {
	    	    		// if its a stats URL - skip this
	    	    		if(items[i].contains("/stats.")) {
	    	    			// skip this
	    	    		} else {
		    	    		// A pair is added when its href equals its src or is an image file,
		    	    		// and is not yet listed; imageIdx is set here only if the media
		    	    		// loop did not find the tapped URL.
		    	    		if( (items[i].equals(matches[i]) || hasImageSuffix(items[i])) && !hasUrlAdded(imageList, items[i]) ) {
		    	    			imageList.add(items[i]);
		    	    			if(imageIdx == -1 && (matches[i].equals(tUrl) || (items[i].equals(tUrl)) )) {
		    	    				imageIdx = imageList.size()-1;
		    	    			}
		    	    		}
	    	    		}
	    	    	}
	    	    	if( imageList.size() != 0 ) {
	    	
	    	    		// Empty and null entries are dropped before the array is handed to
	    	    		// ImagePagerActivity along with the start position.
	    	    		List<String> stringsList = new ArrayList<String>(imageList);
	    	    		stringsList.removeAll(Arrays.asList(new String[] {"", null}));
                    	String[] imageUrls = stringsList.toArray(new String[stringsList.size()]);
                    	Intent intent = new Intent(ArticleActivity.this, ImagePagerActivity.class);


                        intent.putExtra(ImagePagerActivity.EXTRA_IMAGES, imageUrls);
                    	intent.putExtra(ImagePagerActivity.EXTRA_POSITION, imageIdx);
                    	startActivity(intent);
	    	    	}
	            }
	    		}
	    	});
	    }
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void launchImageViewer(String url) {
		// escape the url so it cannot break out of the script's string literal
		String safeUrl = url == null ? null : url.replace("\\", "\\\\").replace("\"", "\\\"");
		// The script pairs every image with its nearest enclosing link's href, or its own src when
		// there is none, so both arrays keep the same length and order; each array is joined
		// with line breaks, which no address holds, unlike commas.
		String script = "var names = [];"
				+ "var matches = [];"
					+ "for (var i = 0, len = document.images.length; i < len; i++) {"
					
					+ "var parent = document.images[i].parentNode;"
					+ "var found = false;"
					+ "while(parent != null && parent != undefined && parent != document) {"
					+ "if(parent.tagName.toUpperCase() == 'A') {"
					+ "names.push(parent.getAttribute('href'));" 
					+ "matches.push(document.images[i].src);"
					+ "found = true;"
					+ "break;"
					+ "}" 
					+ "parent = parent.parentNode;"
					+ "}" 
					+ "if(found == false) {"
					+ "names.push(document.images[i].src);" 
					+ "matches.push(document.images[i].src);" 					
					+ "}"
					+ "}"
					
					+ "jsInterface.fillImageArray(names.join('\\n'), matches.join('\\n'), \"" + safeUrl + "\")";
		// Relies on instantiateItem having set parentWebView for the current page.
		Post tPost = mViewPagerAdapter.getObject(mViewPager.getCurrentItem());
		// Android 4.4 and above supports this method.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			tPost.parentWebView.evaluateJavascript(script, null);
		} else {
			tPost.parentWebView.loadUrl("javascript:" + script);
		}
	}

    private class ZalverelWebChromeClient extends WebChromeClient {

        /**
         * Full-size parameters used for both the black container and the custom view.
         */
        FrameLayout.LayoutParams LayoutParameters = new FrameLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        public ZalverelWebChromeClient() {
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Any second custom view request while one is showing is refused through its callback.
            mActionBar.hide();

            if (mCustomView != null) {
                callback.onCustomViewHidden();
            } else {
                // The article layout is detached from the drawer, and a black full-screen
                // container holding the video view becomes the content view, in landscape with the
                // fullscreen flag set.
                mContentView = (RelativeLayout) findViewById(R.id.content_frame);
                mContentView.setVisibility(View.GONE);
                mParentView.removeView(mContentView);
                mCustomViewContainer = new FrameLayout(ArticleActivity.this);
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
        }


        @Override
        public void onHideCustomView() {
            // The action bar is shown even when no custom view is present.
            mActionBar.show();
            if (mCustomView == null) {
                return;
            } else {
                // Clearing mCustomView lets onBackPressed go back to closing the activity; the
                // saved content view goes back into the drawer layout, which becomes the content
                // again, and the sensor orientation and non-fullscreen window are restored.
                mCustomView.setVisibility(View.GONE);
                mCustomViewContainer.removeView(mCustomView);
                mCustomView = null;
                mCustomViewContainer.setVisibility(View.GONE);
                mCustomViewCallback.onCustomViewHidden();
                mContentView.setVisibility(View.VISIBLE);
                mParentView.addView(mContentView, 0);
                setContentView(mParentView);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(attrs);
            }
        }


        @Override
        public void onProgressChanged(WebView view, int progress) {
	    	// Progress is forwarded through the page tag filter and also stored on the web view
	    	// itself.
	    	setLoadingProgress(progress, view.getTag());
	    	((MLWebView)view).loadingProgress = progress;
	    }
    }

}
