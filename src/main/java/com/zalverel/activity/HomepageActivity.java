/*
 * Runs the main screen: a pager of per-category post lists, an optional static home page in a web
 * view, a left drawer menu, search and pull-to-refresh. On creation it reuses the splash screen's
 * menu data, copies stored HTTP cookies into the WebView cookie store and places an ad. It then
 * either fetches the menu and homepage posts in the background (LoadHomepage) or shows them at
 * once. showLoaded marks every category unloaded and starts LoadingData, which fetches one
 * category per run; loopLoadingData then picks the next index. The pager adapter rebuilds any
 * fragment whose category is unloaded or whose view-style preference changed. Push intents are
 * handled once the action bar is built.
 */
package com.zalverel.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.PersistentCookieStore;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.Config;
import com.zalverel.object.Category;
import com.zalverel.object.CategoryPage;
import com.zalverel.object.Page;
import com.zalverel.object.Post;
import com.zalverel.push.Device;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.CompatActionBarNavHandler;
import com.zalverel.tools.LeftMenu;
import com.zalverel.tools.MLWebView;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.tools.OnClickLeftMenu;
import com.zalverel.tools.RateMeMaybe;
import com.zalverel.tools.Utils;
import com.zalverel.tools.WordpressRequests;
import com.zalverel.views.CustomSwipeRefreshLayout;
import com.zalverel.views.CustomViewPager;
import com.obtetec.android.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;

@SuppressLint({ "ClickableViewAccessibility", "NewApi" })
public class HomepageActivity extends BaseFragmentActivity implements ListPostFragment.OnPostSelectedListener, SearchView.OnQueryTextListener, OnClickLeftMenu {

    private static final String TAG = "HomepageActivity";

    // cat_pages_menu holds the whole menu (categories and pages) from the splash screen or
    // LoadHomepage; cat_to_display is what the pager shows. showLoaded points it at the same
    // object, and downloadPosts may later replace it.
    public static CategoryPage cat_pages_menu;
    public static CategoryPage cat_to_display;

    // Category of the selected pager page; onPostSelected, RefreshPosts and loopLoadingData all
    // read it.
    public static Category mCurrentCat = new Category();
    // Set just before an article screen is opened; null when the current category has no articles.
    public static Post mCurrentArticle = new Post();

    // Intent extra keys read in setUpActionBar and onCreate to pick the first tab and to handle
    // push launches.
    public static String EXTRA_TAB_SELECTED = "TAB_SELECTED";
    public static String EXTRA_IS_FROM_MENU = "EXTRA_IS_FROM_MENU";
    public static String EXTRA_IS_FROM_PUSH = "EXTRA_IS_FROM_PUSH";

    public static String EXTRA_POST_ID = "EXTRA_POST_ID";
    public static String EXTRA_URL = "EXTRA_URL";

    public static String EXTRA_IS_FROM_HOMEPAGE = "EXTRA_IS_FROM_HOMEPAGE";

    private LinearLayout layout_error;
    private LinearLayout layout_content;
    private LinearLayout layout_loading;

    private Button btn_retry_connection;

    // Its spinner reflects whether the current category has finished loading (see
    // setRefreshState).
    public static CustomSwipeRefreshLayout swipeRefreshLayout;

    // mCurrentDown is the index in cat_pages_menu that the next LoadingData run fetches; it is
    // reset to 0 on each resume. mPreviousDown is where loopLoadingData resumes once the current
    // category is loaded.
    private static int mCurrentDown = 0;
    private int mPreviousDown = 0;
    // Category index used by downloadPosts for its first-post comparison, and saved to instance
    // state.
    private int mCatIndex = 0;
    private MyFragmentPagerAdapter pagerAdapter;
    // True when the menu or posts could not be fetched; displayView then shows the error layout
    // instead of the pager.
    private boolean nothing_to_display = false;
    private boolean nothing_to_change = false;
    private CustomViewPager mViewPager;
    // Last pager scroll state; the swipe-refresh delegate only asks the fragment about its scroll
    // position when this is idle.
    private int viewPagerScrollState;
    private boolean extended_view;

    // While loadingLock is true, onPostSelected ignores clicks.
    public static boolean swipeLocked = false;
    public static boolean loadingLock = false;

    // Fragments indexed by category position; reloadVisiblePosts only touches positions below its
    // size.
    private List<ListPostFragment> listFragments = new ArrayList<ListPostFragment>();

    private Page page_clicked;
    private LeftMenu leftMenu;

    private CompatActionBarNavHandler handler;
    private ActionBar actionBar;

    private SearchView searchView;
    private MenuItem itemRefresh;
    private InputMethodManager inputManager;
    // Ensures pages are preloaded at most once per activity instance.
    private boolean pagesGot = false;

    private MLWebView homeWebView;
    // True while the static web home page is visible; back then walks web history and tabs are
    // suppressed.
    private boolean homeShowing = false;

    // Last selected pager page, reselected when switching to list navigation in landscape.
    private int tabPosition = 0;
    // Lets the first onResume after creation skip closing the drawer.
    private Boolean isAppLaunched = true;
    boolean isFromMenu = true;
    
    // Posts the delayed demo-mode shake dialog.
    Handler demoLaunchHandler = new Handler();

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Menu data already fetched by the splash screen is reused; if it is null, LoadHomepage
        // fetches it further down.
        cat_pages_menu = SplashScreenActivity.cat_pages_menu;
        nothing_to_display = SplashScreenActivity.nothing_to_display;

        if (getIntent().hasExtra(EXTRA_IS_FROM_MENU)) {

            Log.i("actionbar", "has extra for category");
            isFromMenu = getIntent().getBooleanExtra(EXTRA_IS_FROM_MENU, true);
        }
        isFromMenu = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // The home button is enabled so the drawer toggle in onOptionsItemSelected can open the
        // drawer.
        actionBar = getActionBar();
        actionBar.show();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        Utils.ActionBarUtils.setupActionBar(this);

        //Cookies handling
        PersistentCookieStore myCookieStore =
                new PersistentCookieStore(BaseApplication.getInstance().getApplicationContext());
        // Cookies from the persistent store are copied into the WebView CookieManager as
        // name=value per domain, so web views send the same cookies; sync flushes them, and only
        // runs when the store returned a list.
        List<Cookie> cookies = myCookieStore.getCookies();

        CookieSyncManager.createInstance(getApplicationContext());
        CookieSyncManager.getInstance().startSync();

        CookieManager cookieManager = CookieManager.getInstance();
        CookieManager.getInstance().setAcceptCookie(true);

        if (cookies != null) {
            for (Cookie c : cookies) {
                cookieManager.setCookie(c.getDomain(), c.getName() + "=" + c.getValue());
            }
            CookieSyncManager.getInstance().sync();
        }

        // The layout must be set before any of the findViewById calls below.
        setContentView(R.layout.activity_homepage);

        RelativeLayout adTarget;

        // The ad goes in either the bottom or the top slot depending on settings, and only the
        // chosen slot is made visible.
        if (Utils.SettingsUtils.isBottomAds()) {
            adTarget = (RelativeLayout) findViewById(R.id.bottom_ad);
        } else {
            adTarget = (RelativeLayout) findViewById(R.id.top_ad);
        }

        adTarget.setVisibility(View.VISIBLE);

        CommonFunctions.insertAd(this, this, adTarget, getWindowManager());

        MySharedPreferences sharedPreferences = new MySharedPreferences(this);
        extended_view = sharedPreferences.getPreferencesView();

        homeWebView = (MLWebView) findViewById(R.id.home_webview);
        homeWebView.setup(this);

        homeWebView.setWebChromeClient(new WebChromeClient());

        btn_retry_connection = (Button) findViewById(R.id.btn_retry_connection);
        layout_error = (LinearLayout) findViewById(R.id.layout_error);
        layout_content = (LinearLayout) findViewById(R.id.layout_content);
        layout_loading = (LinearLayout) findViewById(R.id.layout_loading);

        swipeRefreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.swipe_container);

        swipeRefreshLayout.setColorScheme(R.color.swipe1, R.color.swipe2, R.color.swipe3, R.color.swipe4);
        // Online, the refresh shows progress in the action item and restarts category loading;
        // offline, a toast is shown and the spinner is stopped at once, since nothing else would
        // clear it.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if (CommonFunctions.hasInternet(HomepageActivity.this.getApplicationContext())) {
                    setRefreshActionButtonState(true);
                    RefreshPosts();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_internet), Toast.LENGTH_LONG).show();
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        // Returning true means the child can still scroll up, which blocks the refresh gesture.
        // That is the answer while refreshing or while the pager is dragging or settling. When
        // idle, instantiateItem returns the fragment already held for the current page, and its
        // isAtTop decides.
        swipeRefreshLayout.setScrollUpDelegate(new CustomSwipeRefreshLayout.OnCanChildScrollUp() {
            @Override
            public boolean canViewScrollUp() {
                if (swipeRefreshLayout.isRefreshing()) {
                    return true;
                } else {
                    if (viewPagerScrollState == ViewPager.SCROLL_STATE_IDLE) {

                        ListPostFragment frag = (ListPostFragment) pagerAdapter.instantiateItem(
                                mViewPager, mViewPager.getCurrentItem());
                        return !frag.isAtTop();
                    }
                    return true;
                }
            }
        });


        // Being offline only triggers a warning; loading still goes ahead below.
        if (!CommonFunctions.hasInternet(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_internet), Toast.LENGTH_LONG).show();
        }

        // Without menu data it is fetched in the background; otherwise the content is shown
        // immediately.
        if (cat_pages_menu == null) {
            new LoadHomepage().execute();
        } else {

            showLoaded();
        }

        int launches = BaseApplication.getInstance().getResources().getInteger(R.integer.rateme_launches_initial); // Number of launches before initial prompt
        int launches2 = BaseApplication.getInstance().getResources().getInteger(R.integer.rateme_launches_after); // Number of launches before subsequent prompts
        int days = BaseApplication.getInstance().getResources().getInteger(R.integer.rateme_days_initial);
        int days2 = BaseApplication.getInstance().getResources().getInteger(R.integer.rateme_days_after);

        // Rate prompt thresholds come from integer resources: launches and days before the first
        // prompt, then between later prompts.
        RateMeMaybe rmm = new RateMeMaybe(this);
        rmm.setPromptMinimums(launches, days, launches2, days2);
        rmm.setDialogMessage(BaseApplication.getInstance().getResources().getString(R.string.rate_me_message));
        rmm.setDialogTitle(BaseApplication.getInstance().getResources().getString(R.string.rate_me_title));
        rmm.setPositiveBtn(BaseApplication.getInstance().getResources().getString(R.string.rate_me_positive));
        rmm.setNeutralBtn(BaseApplication.getInstance().getResources().getString(R.string.rate_me_neutral));
        rmm.setNegativeBtn(BaseApplication.getInstance().getResources().getString(R.string.rate_me_negative));
        rmm.run();

        // When demo mode is allowed but not active, the shake dialog is shown after 3000 ms (3
        // seconds).
        if (getResources().getBoolean(R.bool.demo_mode_allow) && !Utils.SettingsUtils.isInDemoMode()) {
            Runnable launchRunnable = new Runnable() {
                @Override
                public void run() {
                    Utils.ShakeSensorListener.getShakeListener().showDialog();
                }
            };
            demoLaunchHandler.postDelayed(launchRunnable, 3000);
        }
    }

    // mark all categories as not loaded
    protected void setAllCategoriesToUnloaded() {
        // Clearing every loaded flag makes LoadingData fetch each category again, and makes
        // getItemPosition report those fragments as changed.
        for (int i = 0; i < cat_pages_menu.getList_categories().size(); i++) {
            Category cat = cat_pages_menu.getList_categories().get(i);
            cat.loaded = false;
        }
    }

    // set refresh state for one not loaded category
    protected void setRefreshState(Category item) {
        // The spinner shows only for a non-null category that has not finished loading.
        if (item == null || item.loaded) {
            swipeRefreshLayout.setRefreshing(false);
        } else {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    protected void showLoaded() {

        // With more than one menu entry the loading chain starts; for example 3 categories plus 0
        // pages gives 3 > 1, while 1 category and 0 pages skips it. LoadingData's result arrives
        // on the main thread after this method returns, by which time displayView has built the
        // pager adapter.
        if (!nothing_to_display) {

            if (cat_pages_menu.getList_categories().size() + cat_pages_menu.getList_pages().size() > 1) {

                swipeRefreshLayout.setRefreshing(true);
                setAllCategoriesToUnloaded();
                new LoadingData().execute();

            }
            // From here cat_to_display and cat_pages_menu name the same object, so articles
            // LoadingData stores in the menu appear in the pager. get(0) requires at least one
            // category.
            cat_to_display = cat_pages_menu;
            mCurrentCat = cat_to_display.getList_categories().get(0);
        }
        displayView();
        setupHomePage();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Work only happens once menu data exists. Later resumes close the drawer; the first one
        // just clears isAppLaunched.
        if (cat_pages_menu != null) {
            if (!isAppLaunched) {
                Log.i("onResume", "app resumed");
                if (leftMenu != null) {
                    leftMenu.mDrawerLayout.closeDrawer(leftMenu.layout);
                }
            } else {
                isAppLaunched = false;

            }

            // Resetting the index and notifying the adapter lets getItemPosition pick up a
            // view-style preference changed elsewhere.
            mCurrentDown = 0;
            reloadVisiblePosts();

            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }

            // Paired with activityPaused in onPause so the application knows whether this screen
            // is in front.
            BaseApplication.activityResumed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseApplication.activityPaused();
    }

    @SuppressLint("NewApi")
    @Override
    public void onConfigurationChanged(Configuration c) {
        super.onConfigurationChanged(c);

        // Tabs apply only when the setting allows them and the static home is hidden. Portrait
        // uses tabs; landscape uses a drop-down list with tabPosition reselected; any other
        // orientation leaves the mode as it is. hideStaticHome also calls this to restore
        // navigation.
        boolean usesTabs = Utils.SettingsUtils.willUseAndroidTab(this) && !homeShowing;

        if (usesTabs && c.orientation == Configuration.ORIENTATION_PORTRAIT) {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        } else if (usesTabs && c.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            actionBar.setSelectedNavigationItem(tabPosition);
        }

    }

    public void onBackPressed() {
        // While the static home is showing and has history, back steps through web pages instead
        // of leaving the screen.
        if (homeShowing && homeWebView != null && homeWebView.canGoBack()) {
            homeWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    public void loopLoadingData() {


        // If the visible category is still unloaded it jumps the queue and the old index is
        // remembered. Otherwise the chain goes on from mPreviousDown, which post-increments. Trace
        // with categories A, B, C after RefreshPosts on B: B loads (index 1), then A (0, previous
        // becomes 1), then index 1 again, where the fetch is skipped because B is loaded, then C
        // (2). Index 3 is not below the count of 3, so the chain stops.
        if (!mCurrentCat.loaded) {
            mPreviousDown = mCurrentDown;
            mCurrentDown = cat_pages_menu.getList_categories().indexOf(mCurrentCat);
        } else {
            mCurrentDown = mPreviousDown++;
        }
        if ((mCurrentDown < cat_pages_menu.getList_categories().size())) {
            new LoadingData().execute();
        }

    }

    public void reloadVisiblePosts() {

        if (cat_pages_menu == null || cat_to_display == null) {
            return;
        }

        // The current fragment and its immediate neighbours are refreshed with their category's
        // articles, matching the pager's offscreen limit of 1.
        int indexCat = cat_to_display.getList_categories().indexOf(mCurrentCat);

        if (indexCat < listFragments.size()) {

            Category category = cat_to_display.getList_categories().get(indexCat);
            ListPostFragment f = listFragments.get(indexCat);

            f.reloadPosts(category, category.getList_articles());

            if (indexCat - 1 >= 0) {

                Category category1 = cat_to_display.getList_categories().get(indexCat - 1);
                ListPostFragment f1 = listFragments.get(indexCat - 1);

                f1.reloadPosts(category1, category1.getList_articles());
            }

            if (indexCat + 1 < listFragments.size()) {

                Category category1 = cat_to_display.getList_categories().get(indexCat + 1);
                ListPostFragment f1 = listFragments.get(indexCat + 1);

                f1.reloadPosts(category1, category1.getList_articles());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first chance at each item. The refresh action is handled only
        // when the refresh item exists, and every item is reported as consumed.
        if (leftMenu == null || !leftMenu.mDrawerToggle.onOptionsItemSelected(item)) {
            if (itemRefresh != null) {
                switch (item.getItemId()) {

                    case R.id.action_refresh:
                        if (CommonFunctions.hasInternet(getApplicationContext())) {
                            setRefreshActionButtonState(true);
                            new ReloadPostData().execute();
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_internet), Toast.LENGTH_LONG).show();
                        }
                        break;

                }
            }
        }
        return true;
    }

    public void setRefreshActionButtonState(boolean toRefresh) {
        // Swaps the refresh item's action view for a progress layout and back; without the item it
        // does nothing.
        if (itemRefresh != null) {
            if (toRefresh) {
                itemRefresh.setActionView(R.layout.actionbar_progress);
            } else {
                itemRefresh.setActionView(null);
            }
        }
    }

    public void setEditTextFocus(boolean isFocused) {
        searchView.setFocusable(isFocused);
        searchView.setFocusableInTouchMode(isFocused);
        if (isFocused) {
            searchView.requestFocus();
        }
    }

    public boolean onQueryTextChange(String query) {
        return false;
    }

    public boolean onQueryTextSubmit(String search) {
        Log.i("SEARCH", "query: " + search);
        // Online and with a non-empty query, the keyboard is hidden if showing and SearchActivity
        // opens with the query. Returning false leaves SearchView's default handling in place.
        if (CommonFunctions.hasInternet(getApplicationContext())) {
            if (!search.equals("")) {
                if (inputManager.isAcceptingText()) {
                    inputManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                }

                Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
                intent.putExtra(SearchActivity.EXTRA_SEARCH, search);
                startActivity(intent);
                overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);
            }
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_internet), Toast.LENGTH_LONG).show();
        }
        return false;
    }

    // listener from list fragments, occured by item click
    @Override
    public void onPostSelected(int index) {
        // index is a position in the current category's article list. ArticleActivity receives it
        // along with a flag marking the homepage as the origin.
        if (!loadingLock) {

            if (mCurrentCat.getList_articles() == null || mCurrentCat.getList_articles().size() == 0) {
                mCurrentArticle = null;
            } else {
                mCurrentArticle = mCurrentCat.getList_articles().get(index);
            }
            Intent i = new Intent(this, ArticleActivity.class);
            i.putExtra(ArticleActivity.EXTRA_ACT, ArticleActivity.ACTIVITY_HOME);
            i.putExtra(ArticleActivity.EXTRA_NUMBER, index);
            startActivity(i);
            overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("catIndex", mCatIndex);
        outState.putBoolean("nothingToDisplay", nothing_to_display);
        super.onSaveInstanceState(outState);
    }

    /**
     * Displays layer depending on category and page type
     */
    private void displayView() {

        // On failure the error layout is shown, and its retry button reruns LoadHomepage when
        // online.
        if (nothing_to_display) {
            layout_error.setVisibility(View.VISIBLE);
            layout_content.setVisibility(View.GONE);
            layout_loading.setVisibility(View.GONE);

            btn_retry_connection.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (CommonFunctions.hasInternet(HomepageActivity.this.getApplicationContext())) {
                        new LoadHomepage().execute();
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_internet), Toast.LENGTH_LONG).show();
                    }

                }
            });
        } else {
            displayViewPost();
        }
    }

    @SuppressLint("NewApi")
    public void setUpActionBar() {
        // Builds the pager and, when tabs are enabled, tab and list navigation; then acts on push
        // extras.
        boolean usesTabs = Utils.SettingsUtils.willUseAndroidTab(this);

        Log.i("HomepageActivity", "setUpActionBar: is main thread: " + (Thread.currentThread().getId() == 1));

        int selTab = 0;

        if (getIntent().hasExtra(EXTRA_TAB_SELECTED)) {
            Log.i("action bar", "has extra for category");
            selTab = getIntent().getIntExtra(EXTRA_TAB_SELECTED, 0);
        }

        mViewPager = (CustomViewPager) findViewById(R.id.pager);
        // One page on each side stays alive, which reloadVisiblePosts relies on.
        mViewPager.setOffscreenPageLimit(1);

        pagerAdapter = new MyFragmentPagerAdapter();
        mViewPager.setAdapter(pagerAdapter);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                viewPagerScrollState = state;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pageSelected) {
                // leftMenu is created in displayViewPost only after this method returns, so an
                // early page change finds it null; the catch absorbs that.
                try {
                    leftMenu.mDrawerLayout.closeDrawer(leftMenu.layout);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The selected page becomes the current category, its load state drives the
                // spinner, and with tabs the tab, spinner and tabPosition follow the page.
                mCurrentCat = cat_to_display.getList_categories().get(pageSelected);
                setRefreshState(mCurrentCat);

                if (usesTabs) {
                    actionBar.setSelectedNavigationItem(pageSelected);
                    selectInSpinnerIfPresent(pageSelected, false);
                    tabPosition = pageSelected;
                }

            }
        });

        // Without tabs, swiping is disabled and pages change only from the drawer menu.
        if (usesTabs == false) {
            mViewPager.enabled = false;
        } else {

            mViewPager.enabled = true;

            Configuration c = getResources().getConfiguration();

            if (usesTabs && c.orientation == Configuration.ORIENTATION_PORTRAIT) {
                actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            } else if (usesTabs && c.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            }

            // One handler serves both as tab listener and list-navigation callback, so tabs and
            // the drop-down both move the pager.
            handler = new CompatActionBarNavHandler(mViewPager);

            ArrayList<String> spinnerArray = new ArrayList<String>();
            for (Category item : cat_to_display.getList_categories()) {

                String title = item.getName();
                // The all-posts category gets a localized title in both the tab and the spinner.
                if (item.getSlug().equals(Config.ALL_POSTS)) {
                    title = getString(R.string.cat_title_all_posts);
                }

                ActionBar.Tab tab = actionBar.newTab().setText(title).setTabListener(handler);

                actionBar.addTab(tab);
                spinnerArray.add(title);
            }

            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
                    actionBar.getThemedContext(),
                    R.layout.actionbar_spinner,
                    spinnerArray);

            spinnerAdapter.setDropDownViewResource(R.layout.actionbar_spinner_dropdown);

            actionBar.setListNavigationCallbacks(spinnerAdapter, handler);

            // Starts on the tab passed in the intent, or 0.
            actionBar.setSelectedNavigationItem(selTab);
            selectInSpinnerIfPresent(selTab, false);

        }

        if (getIntent().hasExtra(EXTRA_IS_FROM_PUSH)) {

            //push id
            if (getIntent().hasExtra(EXTRA_POST_ID)) {

                final int postid = getIntent().getIntExtra(EXTRA_POST_ID, 0);

                // For a push, the id is matched against menu pages first. Otherwise it is treated
                // as a post id and loaded in the background. An id of 0 is ignored.
                Page page = PageActivity.getPage(postid, cat_pages_menu.getList_pages());

                if (postid != 0 && page != null) {
                    Intent i = new Intent(this, PageActivity.class);
                    i.putExtra(PageActivity.EXTRA_ID, postid);
                    i.putExtra(PageActivity.EXTRA_URL, page.getMl_link());

                    startActivity(i);
                    overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);

                } else if (postid != 0) {
                    // The first category becomes current before the post is fetched.
                    mCurrentCat = cat_to_display.getList_categories().get(0);

                    new AsyncTask<Void, Void, Post>() {

                        @Override
                        protected Post doInBackground(Void... params) {
                            return WordpressRequests.getPost(HomepageActivity.this, postid);
                        }

                        @Override
                        protected void onPostExecute(Post post) {
                            mCurrentArticle = post;

                            // The article screen opens only when the fetch returned a post. Its
                            // URL adds the id and a full-content flag, e.g. id 42 gives the base
                            // URL + "?post_id=42&fullcontent=true".
                            if (mCurrentArticle != null) {
                                Intent i = new Intent(HomepageActivity.this, SingleArticleActivity.class);

                                String url = Utils.SettingsUtils.getFullArticleUrl() + "?post_id=" + postid + "&fullcontent=true";
                                i.putExtra(SingleArticleActivity.EXTRA_ID, postid);
                                i.putExtra(SingleArticleActivity.EXTRA_URL, url);

                                startActivity(i);
                                overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);
                            }
                        }
                    }.execute();

                }
            } else if (getIntent().hasExtra(EXTRA_URL)) {
                // A push that carries a URL and no post id opens it in WebActivity, using
                // PageActivity's URL key.
                Intent i = new Intent(this, WebActivity.class);
                i.putExtra(PageActivity.EXTRA_URL, getIntent().getStringExtra(EXTRA_URL));
                startActivity(i);
                overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);
            }
        }

    }

    private View getTabView(String name) {
        // Inflates the custom tab layout with the name in black text.
        RelativeLayout r = (RelativeLayout) getLayoutInflater().inflate(R.layout.custom_tab, null);
        TextView t = (TextView) r.findViewById(R.id.custom_tab_text);
        t.setText(name);
        t.setTextColor(Color.BLACK);

        return r;
    }

    private void selectInSpinnerIfPresent(int position, boolean animate) {

        // Spinner is in Actionbar when tabs are not show
        // So here we will find it and select position

        try {
            // Reaches the action bar's private mTabScrollView and its mTabSpinner by reflection,
            // then calls the superclass's setSelection(int, boolean) and requestLayout. Any
            // missing field or method throws, is logged, and leaves the selection unchanged.
            ActionBar actionBarView = actionBar;
            Field mTabScrollViewField = actionBarView.getClass().getDeclaredField("mTabScrollView");
            mTabScrollViewField.setAccessible(true);
            Object mTabScrollView = mTabScrollViewField.get(actionBarView);
            if (mTabScrollView != null) {
                Field mTabSpinnerField = mTabScrollView.getClass().getDeclaredField("mTabSpinner");
                mTabSpinnerField.setAccessible(true);
                Object mTabSpinner = mTabSpinnerField.get(mTabScrollView);
                if (mTabSpinner != null) {

                    Method setSelectionMethod = mTabSpinner.getClass().getSuperclass().getDeclaredMethod("setSelection", int.class, boolean.class);
                    setSelectionMethod.invoke(mTabSpinner, position, animate);

                    Method requestLayoutMethod = mTabSpinner.getClass().getSuperclass().getDeclaredMethod("requestLayout");
                    requestLayoutMethod.invoke(mTabSpinner);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void displayViewPost() {
        layout_content.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
        layout_loading.setVisibility(View.GONE);

        // The pager and navigation are built before the left menu is created over the content
        // view.
        setUpActionBar();

        final View view = getWindow().getDecorView().findViewById(android.R.id.content);
        leftMenu = new LeftMenu(view, cat_pages_menu, getApplicationContext(), this, this);

    }

    public void downloadPosts() {
        // Runs on a background thread from ReloadPostData. nothing_to_change is true when both
        // lists are non-empty and their first post ids match; for example both starting with id
        // 120 gives true. A null result sets nothing_to_display and keeps the old data.
        CategoryPage m_cat_pages = CommonFunctions.getPostsForCategories(getApplicationContext(), cat_to_display, null);

        if (m_cat_pages != null) {
            if ((m_cat_pages.getList_categories().get(mCatIndex).getList_articles().size() > 0)
                    && (mCurrentCat.getList_articles().size() > 0)
                    && (m_cat_pages.getList_categories().get(mCatIndex).getList_articles().get(0).getId() == mCurrentCat.getList_articles().get(0).getId())) {

                nothing_to_change = true;
            } else {
                nothing_to_change = false;
            }
            nothing_to_display = false;
            cat_to_display = m_cat_pages;
        } else {
            nothing_to_display = true;
        }
    }

    private void RefreshPosts() {

        // Restarts loading from the current category with all categories unloaded and the resume
        // index at 0; see the trace in loopLoadingData.
        if (cat_pages_menu.getList_categories().size() > 0) {

            mCurrentDown = cat_pages_menu.getList_categories().indexOf(mCurrentCat);
            mPreviousDown = 0;

            setAllCategoriesToUnloaded();
            new LoadingData().execute();

        }

    }

    @SuppressLint("NewApi")
    @Override
    public void OnItemClick(CategoryPage cat_pages, Activity activity, Context context, DrawerLayout mDrawerLayout, ActionBar actionBar, LinearLayout layout, int position) {

        try {

            // Each drawer row's map carries a "type" and an "id". Home and Articles show or hide
            // the static home, URLs are launched, and pages are looked up by numeric id.
            Map<String, String> info = leftMenu.mListItems.get(position);

            LeftMenu.MenuItemTypes type = LeftMenu.MenuItemTypes.valueOf(info.get("type"));

            if (type == LeftMenu.MenuItemTypes.MenuHome) {
                showStaticHome();
                mDrawerLayout.closeDrawer(layout);
            } else if (type == LeftMenu.MenuItemTypes.MenuArticles) {
                hideStaticHome();
                mDrawerLayout.closeDrawer(layout);
            } else if (type == LeftMenu.MenuItemTypes.MenuUrls) {

                String url = info.get("id");

                leftMenu.launchURL(url);

            } else if (type == LeftMenu.MenuItemTypes.MenuPages || type == LeftMenu.MenuItemTypes.MenuSystemPages) {

                int pageId = Integer.parseInt(info.get("id"));

                int index_page = leftMenu.findPageWithId(pageId);

                page_clicked = cat_pages.list_pages.get(index_page);

                leftMenu.launchPage(page_clicked, index_page, true, false, 0, leftMenu);

            } else {
                hideStaticHome();

                layout_error.setVisibility(View.GONE);
                layout_content.setVisibility(View.VISIBLE);
                mDrawerLayout.closeDrawer(layout);

                // The page index is position - catOffset + offset, with offset 1 when there is no
                // article-list menu entry. For example position 5 with catOffset 3 gives page 2,
                // or 3 without that entry.
                int offset;

                if (Utils.SettingsUtils.hasArticleListMenu()) {
                    offset = 0;
                } else {
                    offset = 1;
                }

                if (Utils.SettingsUtils.willUseAndroidTab(this)) {
                    actionBar.setSelectedNavigationItem(position - leftMenu.catOffset + offset);
                } else {

                    mViewPager.setCurrentItem(position - leftMenu.catOffset + offset);
                }

                Log.i("on click cat menu", "cat name = " + mCurrentCat.getName());
            }
        } catch (Exception e) {
            // Any failure above, such as an unknown type, a non-numeric id or a bad index, is
            // swallowed. When subscriptions are enabled, the stored subscription profile is
            // cleared and the screen finishes.
            if (CommonFunctions.getSubscriptionsEnable()) {
                MySharedPreferences sharedPreferences = new MySharedPreferences(BaseApplication.getInstance().
                        getApplicationContext());
                sharedPreferences.setSubscriptionProfile(null, null);
                finish();
            }
        }
    }

    // One ListPostFragment per category in cat_to_display, with the category passed in its
    // arguments; getCount returns 0 when the list is null.
    public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {

        public MyFragmentPagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public int getCount() {
            return (cat_to_display.getList_categories() == null) ? 0 : cat_to_display.getList_categories().size();
        }

        @Override
        public Fragment getItem(int position) {

            Category cat = cat_to_display.getList_categories().get(position);

            ListPostFragment categoriesFragment = new ListPostFragment();

            Bundle bundle = new Bundle();
            bundle.putSerializable(ListPostFragment.SERIALIZATION, cat);
            categoriesFragment.setArguments(bundle);

            categoriesFragment.setOnPostSelectedListener(HomepageActivity.this);

            return categoriesFragment;

        }

        @Override
        public int getItemPosition(Object object) {

            // POSITION_NONE makes the pager rebuild the fragment. That happens when its category
            // is unloaded or its stored view style differs from the preference. The stored flag is
            // updated first, so a loaded category then reports UNCHANGED on the next check.
            boolean new_extended_view = (new MySharedPreferences(HomepageActivity.this)).getPreferencesView();

            ListPostFragment f = (ListPostFragment) object;

            Bundle bundle = f.getArguments();

            Category cat = (Category) bundle.getSerializable(ListPostFragment.SERIALIZATION);

            if (!cat.loaded) {
                Log.i("Update Cat", "Updated " + cat.name.toString());
                cat.extended_view = new_extended_view;
                return POSITION_NONE;
            } else if (new_extended_view != cat.extended_view) {
                cat.extended_view = new_extended_view;
                return POSITION_NONE;
            }

            return POSITION_UNCHANGED;
        }

        @Override
        public Parcelable saveState() {
            // Returning null keeps no fragment state across adapter restores.
            return null;
        }

    }

    private class LoadHomepage extends AsyncTask<Void, Void, Void> {

        public LoadHomepage() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            // Only the loading layout shows while the menu is fetched.
            layout_error.setVisibility(View.GONE);
            layout_content.setVisibility(View.GONE);
            layout_loading.setVisibility(View.VISIBLE);

        }

        @Override
        protected Void doInBackground(Void... params) {

            // The menu is fetched first and published to the static field, then homepage posts for
            // it. The device is registered for push only when both succeed, and either failure
            // sets nothing_to_display.
            CategoryPage m_cat_pages_menu = CommonFunctions.getAllForLeftMenu(getApplicationContext());

            if (m_cat_pages_menu != null) {
                nothing_to_display = false;

                HomepageActivity.cat_pages_menu = m_cat_pages_menu;

                m_cat_pages_menu = CommonFunctions.getPostsForHomepage(getApplicationContext(), HomepageActivity.cat_pages_menu, null);

                if (m_cat_pages_menu != null) {
                    HomepageActivity.cat_pages_menu = m_cat_pages_menu;
                    Device.getInstance().register();
                } else {
                    Log.e("posts", "nothing in posts");
                    nothing_to_display = true;
                }

            } else {
                Log.e("mnu", "nothing in menu");
                nothing_to_display = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Back on the main thread, the loaded or error view is shown, and an existing adapter
            // re-evaluates its pages.
            showLoaded();

            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }

    private class ReloadPostData extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            downloadPosts();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // After the background download, the visible fragments and adapter are refreshed and
            // both progress indicators are cleared.
            reloadVisiblePosts();
            pagerAdapter.notifyDataSetChanged();
            setRefreshActionButtonState(false);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private class LoadingData extends AsyncTask<Void, Void, Integer> {

        public LoadingData() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            Integer result = null;
            // getSettings reports whether settings changed. A change while in demo mode returns 0,
            // which triggers a cache clean and restart; null means loading goes on.
            boolean changed = CommonFunctions.getSettings(HomepageActivity.this);

            if (changed && Utils.SettingsUtils.isInDemoMode()) {
                result = 0;
            } else if (cat_pages_menu != null) {

                final boolean loadPages = HomepageActivity.this.getResources().getBoolean(R.bool.preload_children);

                // On a run for index 0, every page with a positive id is preloaded once when the
                // preload_children resource is true.
                if (mCurrentDown == 0 && !pagesGot && loadPages) {

                    for (Page item : cat_pages_menu.list_pages) {
                        if (item.getId() > 0) {
                            downloadPage(item);
                        }
                    }
                    pagesGot = true;
                }

                if (mCurrentDown < cat_pages_menu.getList_categories().size()) {

                    Category item = cat_pages_menu.getList_categories().get(mCurrentDown);

                    // Articles are fetched only for an unloaded category; they are stored into
                    // cat_pages_menu.
                    if (!item.loaded) {
                        item.setList_articles(CommonFunctions.getPostsByCategory(getApplicationContext(), item.getSlug(), null));
                    }
                }

            } else {
                nothing_to_display = true;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            if (result == null) {

                // getItemPosition rebuilds fragments whose category reads as unloaded, and this
                // notify runs before the fetched category is flagged loaded. The chain only
                // continues while an adapter exists.
                if (pagerAdapter != null) {
                    try {
                        pagerAdapter.notifyDataSetChanged();
                    } catch (Exception e) {

                    }

                    if (mCurrentDown < cat_pages_menu.getList_categories().size()) {

                        Category item = cat_pages_menu.getList_categories().get(mCurrentDown);

                        item.loaded = true;
                    }

                    loopLoadingData();

                }
                // The spinner then reflects whether the visible category is loaded.
                setRefreshState(mCurrentCat);

            } else if (result == 0) {
                Toast.makeText(HomepageActivity.this, R.string.settings_changed_restart, Toast.LENGTH_LONG).show();
                Utils.cleanCacheAndRestartApp(HomepageActivity.this);

            }
        }

    }

    // Fetches a page's content from its link, then recurses into children with positive ids when
    // preloading is on, so depth follows the page tree.
    void downloadPage(Page item) {

        // download page
        String url = item.getMl_link();

        CommonFunctions.getPageContent(this, item, url);

        final boolean loadPages = getResources().getBoolean(R.bool.preload_children);

        if (item.list_children.size() != 0 && loadPages) {

            for (Page child : item.list_children) {
                if (child.getId() > 0) {
                    downloadPage(child);
                }
            }
        }

    }

    void setupHomePage() {

        SharedPreferences settings = getSharedPreferences("ZalverelPreferences", MODE_PRIVATE);

        // Type 0 means no static home. Type 1 builds the page URL plus the stored id, e.g. id 7
        // with home_page_full gives getPageUrl() + "7&full=true". Type 2 uses a stored URL, and
        // any other type leaves it null.
        int type = settings.getInt("home_page_type", 0);

        if (type == 0) {
            hideStaticHome();
        } else {

            String url = null;

            if (type == 1) {
                int number = settings.getInt("home_page_id", 0);
                url = Utils.SettingsUtils.getPageUrl() + number;

                if (settings.getBoolean("home_page_full", false)) {
                    url = url + "&full=true";
                }

            } else if (type == 2) {
                url = settings.getString("home_page_url", null);
            }

            String data = " ";

            showStaticHome();

            // Offline, the error layout replaces content and the web view is hidden; retry reruns
            // this method when a connection exists.
            if (CommonFunctions.hasInternet(getApplicationContext())) {
                homeWebView.loadHomepage(this, url, data, false);

                layout_error.setVisibility(View.GONE);
                layout_content.setVisibility(View.VISIBLE);

            } else {
                layout_error.setVisibility(View.VISIBLE);
                layout_content.setVisibility(View.GONE);
                homeWebView.setVisibility(View.INVISIBLE);

                btn_retry_connection.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (CommonFunctions.hasInternet(getApplicationContext())) {
                            setupHomePage();

                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_internet), Toast.LENGTH_LONG).show();
                        }

                    }
                });
            }

        }
    }


    void showStaticHome() {
        // Standard navigation mode removes tabs and the list while the web home is shown, and
        // refresh is hidden.
        homeShowing = true;
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        homeWebView.setVisibility(View.VISIBLE);

        if (itemRefresh != null) {
            itemRefresh.setVisible(false);
        }
    }

    void hideStaticHome() {
        homeShowing = false;
        // Recomputing navigation from the current configuration restores tabs or the list for the
        // orientation, since homeShowing is now false.
        onConfigurationChanged(getResources().getConfiguration());

        homeWebView.setVisibility(View.INVISIBLE);
        if (itemRefresh != null) {
            itemRefresh.setVisible(true);
        }
    }

}
