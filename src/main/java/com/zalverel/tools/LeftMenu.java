/*
 * Builds the navigation drawer's list and search box, and turns a tapped row into the screen or
 * action it stands for. The constructor runs displayPagesMenu, which fills one list of string maps
 * in a fixed order: home row, categories, ordinary pages, URLs, then built-in pages. It binds that
 * list to the drawer ListView and keeps it in mListItems. Each map holds "title", "icon" (a
 * drawable id as text), "type" (a MenuItemTypes name) and usually "id". Taps go to the
 * OnClickLeftMenu callback, and launchPageOrTabs reads a row's map back by position and dispatches
 * on its type.
 */
package com.zalverel.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zalverel.activity.FavoritesActivity;
import com.zalverel.activity.HomepageActivity;
import com.zalverel.activity.PageActivity;
import com.zalverel.activity.SearchActivity;
import com.zalverel.activity.SettingsActivity;
import com.zalverel.activity.SplashScreenActivity;
import com.zalverel.activity.WebActivity;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.Config;
import com.zalverel.object.Category;
import com.zalverel.object.CategoryPage;
import com.zalverel.object.Page;
import com.zalverel.object.URL;
import com.obtetec.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Registered on the drawer's SearchView in displaySearchView, so submitted queries arrive at
 * onQueryTextSubmit.
 */
public class LeftMenu implements SearchView.OnQueryTextListener {

    private String PAGE_FACEBOOK = "Facebook";
    private String PAGE_TWITTER = "Twitter";


    /**
     * Drawer panel view; it is handed to the click callback and closed by launchPage when
     * favorites is already showing.
     */
    public LinearLayout layout;
    public DrawerLayout mDrawerLayout;
    /**
     * Counts the rows placed before the category rows: 1 when displayHomepageControlsInMenu added
     * a home row, else 0.
     */
    public int catOffset = 0;

    public android.support.v4.app.ActionBarDrawerToggle mDrawerToggle;
    private ListView mDrawerList;
    /**
     * Replaced by the list that is bound to the adapter, so a row position is also an index into
     * this list.
     */
    public ArrayList<HashMap<String, String>> mListItems = new ArrayList<HashMap<String, String>>();
    private String page_title_favorites, email, menu_email, logout;

    private View menu_view;
    private Context context;
    private CategoryPage cat_pages;
    private Activity activity;
    private OnClickLeftMenu onClickLeftMenu;

    /**
     * Builds the whole menu at once, so menu_view must already hold drawer_layout, left_drawer,
     * left_drawer_child and txt_search.
     */
    public LeftMenu(View menu_view, CategoryPage cat_pages, Context context, Activity activity, OnClickLeftMenu onClickLeftMenu) {
        this.menu_view = menu_view;
        this.cat_pages = cat_pages;
        this.context = context;
        this.activity = activity;
        this.onClickLeftMenu = onClickLeftMenu;
        displayPagesMenu();
    }

    public void displayPagesMenu() {

        // These strings are read before the rows are built because displayPagesInMenu uses
        // page_title_favorites and menu_email, and launchPage later uses email.
        page_title_favorites = activity.getResources().getString(R.string.page_title_favorites);
        menu_email = activity.getResources().getString(R.string.menu_email);
        email = activity.getResources().getString(R.string.email);
        logout = "Logout";

        displaySearchView();

        ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();

        // The call order fixes the row positions. For example, with a static home, one category,
        // page "About" (id 5), one URL and the favorites page, the rows are: home, category,
        // About, URL, Favorites.
        displayHomepageControlsInMenu(listItem);

        displayCatsInMenu(listItem);

        // First pass adds only ordinary pages; the second pass below adds only the built-in ones,
        // so those end up at the bottom after the URLs.
        displayPagesInMenu(listItem, false);

        displayUrlsInMenu(listItem);

        displayPagesInMenu(listItem, true);

        /* Init Left Menu */
        mDrawerLayout = (DrawerLayout) menu_view.findViewById(R.id.drawer_layout);
        layout = (LinearLayout) menu_view.findViewById(R.id.left_drawer);
        mDrawerList = (ListView) menu_view.findViewById(R.id.left_drawer_child);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // The open and close callbacks are empty; the toggle is registered as the drawer listener
        // below so it follows the drawer's state.
        mDrawerToggle = new android.support.v4.app.ActionBarDrawerToggle(activity, mDrawerLayout, R.drawable.ic_drawer, R.string.action_open, R.string.action_close) {

            @Override
            public void onDrawerClosed(View view) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
		// "icon" feeds img_page and "title" feeds title_page; the icon is kept as a drawable id in
		// text form, which SimpleAdapter turns back into an image resource.
		SimpleAdapter adapter = new SimpleAdapter(context,
				listItem, R.layout.item_page, new String[] { "icon",
						"title" },
				new int[] { R.id.img_page, R.id.title_page });
		// Same list object as the adapter's, so positions in launchPageOrTabs match what is on
		// screen.
		mListItems = listItem;

		mDrawerList.setAdapter(adapter);
        mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Passes the raw row position; mapping it to an action is left to the callback.
                onClickLeftMenu.OnItemClick(cat_pages, activity, context, mDrawerLayout,
                        activity.getActionBar(), layout, position);
            }
        });
    }

    /**
     * Adds an "all posts" row with the home icon only when a static home is configured, and keeps
     * catOffset in step with that row.
     */
    private void displayHomepageControlsInMenu(ArrayList<HashMap<String, String>> listItem) {
        SharedPreferences settings = context.getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE);
        String article_list = settings.getString("article_list_menu_item_title", "Articles");

        if (Utils.SettingsUtils.hasStaticHome()) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("title", context.getString(R.string.cat_title_all_posts));
            map.put("icon", String.valueOf(R.drawable.ic_menu_home));
            map.put("type", MenuItemTypes.MenuHome.toString());
            listItem.add(map);

            catOffset = 1;
        } else {
            catOffset = 0;
        }
    }

    /**
     * Stored by name under "type" and read back with valueOf, so a constant's name must match what
     * was put in the map.
     */
    public enum MenuItemTypes{
        MenuHome,
        MenuArticles,
        MenuCategories,
        MenuPages,
        MenuSystemPages,
        MenuUrls
    }

    /**
     * Builds a map for every page but adds only those whose built-in status matches systemMenu, so
     * it is called twice to place ordinary and built-in pages apart. Favorites is skipped when the
     * show_favorites setting is false (default true).
     */
    private void displayPagesInMenu(ArrayList<HashMap<String, String>> listItem, boolean systemMenu) {
        for (Page item : cat_pages.list_pages) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("id", Integer.toString(item.getId()));
            map.put("title", item.getTitle());
            boolean isSystem = false;
            // These fixed ids mark built-in entries; launchPage checks the same ones.
            if (item.getId() == Page.PAGE_ID_FAV) {
                boolean showFav = Utils.SettingsUtils.getSettingsPreference(activity).getBoolean("show_favorites", true);
                if (!showFav) continue;
                map.put("icon", String.valueOf(R.drawable.ic_favourite));
                map.put("title", page_title_favorites);
                isSystem = true;
            } else if (item.getId() == Page.PAGE_ID_FACEBOOK){
                map.put("icon", String.valueOf(R.drawable.ic_facebook));
                isSystem = true;
            } else if (item.getId() == Page.PAGE_ID_TWITTER){
                map.put("icon", String.valueOf(R.drawable.ic_twitter));
                isSystem = true;
            } else if (item.getId() == Page.PAGE_ID_EMAIL){
                map.put("icon", String.valueOf(R.drawable.ic_mail));
                map.put("title", menu_email);
                isSystem = true;
            } else if (item.getId() == Page.PAGE_ID_SETTINGS){
                map.put("icon", String.valueOf(R.drawable.ic_settings));
                map.put("title", activity.getString(R.string.action_settings));
                isSystem = true;
            } else if (item.getId() == Page.PAGE_ID_LOGOUT){
                // Without subscriptions the logout page gets no row.
                if (!CommonFunctions.getSubscriptionsEnable()) continue;
                map.put("icon", String.valueOf(R.drawable.ic_logout));
                map.put("title", activity.getString(R.string.action_logout));
                isSystem = true;
            } else {
                // An ordinary page not yet cached gets an off-screen WebView that loads its link
                // with LOAD_CACHE_ELSE_NETWORK to fill the cache. gotCache is set right away, so
                // the second pass and later rebuilds do not load it again.
                if (!item.gotCache){
                    WebView webview_page = new WebView(context);
                    WebSettings settings = webview_page.getSettings();
                    settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    webview_page
                            .setWebViewClient(new ZalverelWebViewClient());
                    webview_page.loadUrl(item.getMl_link());
                    item.gotCache = true;
                }
                map.put("icon", String.valueOf(R.drawable.ic_article));
            }
            if (isSystem) map.put("type", MenuItemTypes.MenuSystemPages.toString());
            else map.put("type", MenuItemTypes.MenuPages.toString());
            // Built-in rows go in only when systemMenu is true, ordinary rows only when it is
            // false; for example Favorites in the first pass is built but dropped.
            if ((isSystem && systemMenu) || ((!isSystem && !systemMenu))) listItem.add(map);
        }


    }

    /**
     * The URL text itself is stored under "id"; launchPageOrTabs reads it back from there for
     * launchURL.
     */
    public void displayUrlsInMenu(ArrayList<HashMap<String, String>>  listItem) {
        for (URL urlItem : cat_pages.getList_urls()) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("id", urlItem.url);
            map.put("title", urlItem.title);
            map.put("icon", String.valueOf(R.drawable.ic_article));
            map.put("type", MenuItemTypes.MenuUrls.toString());

            listItem.add(map);
        }
    }

    /**
     * Linear search by page id; returns -1 when there is no page list or no page has that id.
     */
    public int findPageWithId(int id) {
        if (cat_pages == null || cat_pages.list_pages == null) return -1;

        for (int i = 0; i < cat_pages.list_pages.size(); i++) {
            Page page = cat_pages.list_pages.get(i);
            if (page.id == id) return i;
        }
        return -1;
    }

    /**
     * position is the row index in mListItems. Page rows turn their text id back into an index in
     * list_pages and open through launchPage with isFromMenu true; URL rows open in the web view.
     * All other types open the homepage with the raw row position as the selected tab, a position
     * that includes any home row counted by catOffset.
     */
    public void launchPageOrTabs(int position, boolean isCurrentFav, int pageIndex, LeftMenu leftMenu) {
        Map<String, String> info = mListItems.get(position);
        MenuItemTypes type = MenuItemTypes.valueOf(info.get("type"));
        switch (type) {
            case MenuPages:
            case MenuSystemPages:
                int pageId = Integer.parseInt(info.get("id"));
                int index_page = findPageWithId(pageId);

                Page page_clicked = cat_pages.list_pages.get(index_page);
                launchPage(page_clicked, index_page, true, isCurrentFav, pageIndex, leftMenu);
                break;
            case MenuUrls:
                String url = info.get("id");
                launchURL(url);
                break;
            default:
                Intent intent = new Intent(context, HomepageActivity.class);
                intent.putExtra(HomepageActivity.EXTRA_TAB_SELECTED, position);
                intent.putExtra(HomepageActivity.EXTRA_IS_FROM_MENU, true);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);
                break;
        }
    }

    public void launchURL(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }

        // open in a web view
        Intent browserIntent = new Intent(context, WebActivity.class);
        browserIntent.putExtra(WebActivity.EXTRA_URL, url);
        activity.startActivity(browserIntent);

    }

    /**
     * Dispatches on the fixed built-in ids first, then treats any other positive id as an ordinary
     * page. isCurrentFav closes the drawer of the passed leftMenu instead of starting favorites
     * again; Facebook and Twitter only show a not-available toast.
     */
    public void launchPage(Page page_clicked, int index_page, boolean isFromMenu, boolean isCurrentFav, int pageIndex, LeftMenu leftMenu) {

        Log.d("left_menu", "page clicked id: " + page_clicked.getId());
        Log.d("left_menu", "page clicked title: " + page_clicked.getTitle());

        if (page_clicked.getId() == Page.PAGE_ID_FAV) {

            if (isCurrentFav) {
                leftMenu.mDrawerLayout.closeDrawer(leftMenu.layout);
            } else {

                Intent intent = new Intent(context, FavoritesActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);
            }

        } else if (page_clicked.getId() == Page.PAGE_ID_FACEBOOK) {
            Toast.makeText(context, activity.getResources().getString(R.string.msg_not_available), Toast.LENGTH_LONG).show();
        } else if (page_clicked.getId() == Page.PAGE_ID_TWITTER) {
            Toast.makeText(context, activity.getResources().getString(R.string.msg_not_available), Toast.LENGTH_LONG).show();
        } else if (page_clicked.getId() == Page.PAGE_ID_EMAIL) {

            Intent mailIntent = new Intent(android.content.Intent.ACTION_VIEW);
            // A mailto URI to the configured address with an empty subject and body, opened with
            // ACTION_VIEW.
            Uri data = Uri.parse("mailto:" + email + "?subject=&body=");
            mailIntent.setData(data);
            activity.startActivity(mailIntent);
        } else if (page_clicked.getId() == Page.PAGE_ID_SETTINGS) {
            Intent intent = new Intent(activity.getApplicationContext(), SettingsActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);
        } else if (page_clicked.getId() == Page.PAGE_ID_LOGOUT) {
            // Ends the subscription session, then restarts at the splash screen; CLEAR_TOP with
            // NEW_TASK removes the activities above it from the back stack.
            CommonFunctions.subscriptionLogout();
            Intent intent = new Intent(context, SplashScreenActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_to_left,android.R.anim.fade_out);
        } else {
            // Pages with id 0 or below open nothing.
            if (page_clicked.getId() > 0) {

                // The activity gets the page's index in list_pages, not its id.
                Intent intent = new Intent(context, PageActivity.class);
                intent.putExtra(PageActivity.EXTRA_INDEX_PAGE, index_page);
                intent.putExtra(PageActivity.EXTRA_IS_FROM_MENU, isFromMenu);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);
            }
        }
    }

	/**
	 * Loads every redirect or link in the same WebView and returns true, so the cache-warming
	 * views never hand a URL to another app.
	 */
	private class ZalverelWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

    /**
     * The all-posts category gets special handling; every other category becomes a row with its
     * name and the category icon.
     */
    private void displayCatsInMenu(ArrayList<HashMap<String, String>> listItem) {
        // display category
        for (Category item : cat_pages.getList_categories()) {
            if (item.getSlug().equals(Config.ALL_POSTS)) {
                // The all-posts row appears only when the article list menu is enabled. With a
                // static home the home row already carries the all-posts title, so this row takes
                // its title from the saved preference (default Config.ARTICLES) and an archive
                // icon.
                if (Utils.SettingsUtils.hasArticleListMenu()) {
                    HashMap<String, String> map = new HashMap<String, String>();

                    SharedPreferences settings = context.getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE);
                    String article_list;

                    if (Utils.SettingsUtils.hasStaticHome()) {
                        article_list = settings.getString("article_list_menu_item_title", Config.ARTICLES);

                        map.put("icon", String.valueOf(R.drawable.ic_menu_archive));
                    } else {
                        article_list = context.getString(R.string.cat_title_all_posts);

                        map.put("icon", String.valueOf(R.drawable.ic_category));
                    }
                    map.put("id", Integer.toString(item.getId()));
                    map.put("title", article_list);
                    map.put("type", MenuItemTypes.MenuCategories.toString());

                    listItem.add(map);
                }
                // Skips the generic row so the all-posts category never appears twice.
                continue;
            }
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("id", Integer.toString(item.getId()));
            map.put("title", item.getName());
            map.put("icon", String.valueOf(R.drawable.ic_category));
            map.put("type", MenuItemTypes.MenuCategories.toString());
            listItem.add(map);

        }

    }

	/**
	 * When the show_search resource is false the box is hidden and no listener is attached, so no
	 * search can be submitted from the drawer.
	 */
	private void displaySearchView() {
		SearchView searchView = (SearchView) menu_view.findViewById(R.id.txt_search);
        boolean show_search = BaseApplication.getInstance().getResources().getBoolean(R.bool.show_search);
        if(!show_search) {
            searchView.setVisibility(View.GONE);
            return;
        }
        searchView.setIconifiedByDefault(false);
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(this);

        // The SearchView's inner views have no public ids here, so they are looked up by their
        // framework names and restyled one by one.
        int id = searchView.getContext().getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        TextView textView =  (TextView) searchView.findViewById(id);
        textView.setTextColor(context.getResources().getColor(R.color.menu_title_page));

        int bRes = searchView.getContext().getResources()
                .getIdentifier("android:id/search_go_btn", null, null);
        ImageView searchButtonImage = (ImageView) searchView.findViewById(bRes);
        searchButtonImage.setImageResource(R.drawable.ic_play);

        int sRes = searchView.getContext().getResources()
                .getIdentifier("android:id/search_mag_icon", null, null);
        ImageView searchIcon = (ImageView) searchView.findViewById(sRes);
        searchIcon.setImageResource(R.drawable.ic_search);

        int cRes = searchView.getContext().getResources()
                .getIdentifier("android:id/search_close_btn", null, null);
        ImageView closeButton = (ImageView) searchView.findViewById(cRes);
        closeButton.setImageResource(R.drawable.ic_cancel);

        // Shows the soft keyboard when the box gains focus and hides it when focus leaves.
        searchView.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (v == searchView)
                {
                    if(hasFocus)
                    {
                        InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        mgr.showSoftInput(searchView, InputMethodManager.SHOW_FORCED);
                    }
                    else
                    {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                    }
                }
            }
        });

        // Starts unfocusable so building the drawer does not pull focus or the keyboard to the
        // search box.
        setEditTextFocus(searchView, false);
    }

    /**
     * Sets both focus flags together and asks for focus only when enabling.
     */
    public void setEditTextFocus(SearchView searchView, boolean isFocused) {

        searchView.setFocusable(isFocused);
        searchView.setFocusableInTouchMode(isFocused);
        if (isFocused) {
            searchView.requestFocus();
        }
    }

    /**
     * Returns false so the SearchView keeps its default handling of typing.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String search) {
        Log.i("SEARCH", "query: " + search);

        if (CommonFunctions.hasInternet(context)) {
            if (!search.equals("")) {
                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if(inputManager.isAcceptingText()){
                    inputManager.hideSoftInputFromWindow(activity.getWindow().getCurrentFocus().getWindowToken(), 0);
                }

                Intent intent = new Intent(context, SearchActivity.class);
                intent.putExtra(SearchActivity.EXTRA_SEARCH, search);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);
            }
        } else {
            Toast.makeText(context,
                    context.getResources().getString(R.string.error_internet), Toast.LENGTH_LONG)
                    .show();
        }
        return false;
    }



}
