/*
 * Static helpers between the app's screens and its data sources. Each content getter picks either
 * a network call through WordpressRequests or the SQLite table classes, based on hasInternet and,
 * for the menu, a named cache timer. Fresh network results are written back to those tables so the
 * offline path can serve them later. Subscription login and remote settings use Apache HttpClient
 * and persist their results to SharedPreferences. getSettings writes the ad keys, such as
 * advertising_platform, whose names insertAd, insertNativeAds and loadAdapter read back to choose
 * an ad platform, a unit and a native ad interval.
 */
package com.zalverel.tools;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Adapter;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.Config;
import com.zalverel.object.Category;
import com.zalverel.object.CategoryPage;
import com.zalverel.object.Page;
import com.zalverel.object.Post;
import com.zalverel.object.URL;
import com.zalverel.sqlite.CacheTable;
import com.zalverel.sqlite.CategoriesTable;
import com.zalverel.sqlite.FavoritesTable;
import com.zalverel.sqlite.PagesTable;
import com.zalverel.sqlite.PostsTable;
import com.zalverel.sqlite.UrlsTable;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.MoPubAdAdapter;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubNativeAdRenderer;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;
import com.obtetec.android.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static and the class keeps no fields of its own. The HTTP and database methods
 * block whichever thread calls them.
 */
public class CommonFunctions {

	/**
	 * Returns true only when an active network exists and its state is CONNECTED. A null active
	 * network, as with no link at all, gives false.
	 */
	public static boolean hasInternet(Context context) {
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conMgr.getActiveNetworkInfo();
		if (info != null)
		{
			NetworkInfo.State network = info.getState();
	
			if (info != null && network.compareTo(NetworkInfo.State.CONNECTED) == 0)
			{
				return true;
			}
		}
		return false;
	}
	
	
	
	/**
	 * Writes the menu pages, categories and URLs into their three tables, opening and closing each
	 * table around its own loop. A null CategoryPage does nothing.
	 */
	public static void storeCatPageInDb(final CategoryPage cat_pages, final Context context){
		if(cat_pages!=null)
			new Thread(){
				public void run() {
					PagesTable page_table = new PagesTable(context);
					CategoriesTable category_table = new CategoriesTable(context);
					UrlsTable url_table = new UrlsTable(context);

					Iterator<Page> pages = cat_pages.getList_pages().iterator();
					page_table.open();
					while (pages.hasNext()) {
						Page tPage = pages.next();
						// Only pages are filtered. A page whose title is null or "" is dropped,
						// while categories and URLs are inserted without any check.
						if (tPage.getTitle() != null && !tPage.getTitle().equals("")) {
							page_table.insertItemWithCheck(tPage);
						}
					}
					page_table.close();

					Iterator<Category> categories = cat_pages.getList_categories().iterator();
					category_table.open();
					while (categories.hasNext()) {
						Category tCategory = categories.next();
						category_table.insertItemWithCheck(tCategory);
					}
					category_table.close();

					// URLs go in through insertUrl with the url and title fields, not through
					// insertItemWithCheck like the other two lists.
					Iterator<URL> urls = cat_pages.getList_urls().iterator();
					url_table.open();
					while (urls.hasNext()) {
						URL url = urls.next();
						url_table.insertUrl(url.url, url.title);
					}
					url_table.close();

				}
				// Run on the caller's own background thread: a menu read from the tables right
				// after (the splash's second pass) must find it whole, not half written.
			}.run();
	}	

	/**
	 * Starts a new thread, so the caller returns before the rows exist, and a read made right
	 * afterwards may not see them yet. A null list does nothing.
	 */
	public static void storePostInDb(final Context context, final List<Post> list_posts){
		if (list_posts != null) {
			new Thread(){
				public void run() {
					Iterator<Post> posts = list_posts.iterator();
					PostsTable posts_table = new PostsTable(context);
					posts_table.open();
					while (posts.hasNext()) {
						Post article = posts.next();
						posts_table.insertItemWithCheck(article);
					}
					posts_table.close();
				}
			}.start();
		}
	}
	
	/**
	 * Fire-and-forget write of one cache row keyed by type and itemId. The getters below use type
	 * 2 with a post id, type 1 with a page id, and type 0 with id 0 for the homepage URL.
	 */
	public static void storeCacheInDb(final Context context, final int type, final int itemId, final String content){
		new Thread() {
			public void run() {
				CacheTable cacheTable = new CacheTable(context);
				cacheTable.open();
				cacheTable.insertItemWithCheck(type, itemId, content);
				cacheTable.close();
			}
		}.start();
	}
	
	/**
	 * Builds the left menu. It first adds local entries: an All Posts category, then Favorites and
	 * Email pages, plus optional Settings and Logout pages. It then passes the object to
	 * WordpressRequests.getAllCategoriesPages and stores whatever object comes back. The network
	 * call, the table writes and the timer refresh all run on the calling thread.
	 */
	public static CategoryPage getAllForLeftMenuViaHttp(final Context context) {
		CategoryPage cat_pages = new CategoryPage();
        
		String cat_title_all_posts = context.getResources().getString(R.string.cat_title_all_posts);
    	String page_title_favorites = context.getResources().getString(R.string.page_title_favorites);
    	String menu_email = context.getResources().getString(R.string.menu_email);
    	String menu_settings = context.getResources().getString(R.string.action_settings);
		String logout = context.getResources().getString(R.string.action_logout);

		cat_pages.list_categories.add(new Category(cat_title_all_posts, Config.ALL_POSTS, null, Category.CATEGORY_FIELDS.LIST_TYPE_MENU));
		cat_pages.list_pages.add(new Page(Page.PAGE_ID_FAV, page_title_favorites, Page.PAGE_FIELDS.LIST_TYPE_MENU));
		cat_pages.list_pages.add(new Page(Page.PAGE_ID_EMAIL, menu_email, Page.PAGE_FIELDS.LIST_TYPE_MENU));
		// Settings is added only when the show_settings resource flag is true. Logout is added
		// only when getSubscriptionsEnable is true.
		if(BaseApplication.getInstance().getResources().getBoolean(R.bool.show_settings)){
			cat_pages.list_pages.add(new Page(Page.PAGE_ID_SETTINGS, menu_settings, Page.PAGE_FIELDS.LIST_TYPE_MENU));
		}
		
		if(getSubscriptionsEnable()){
			cat_pages.list_pages.add(new Page(Page.PAGE_ID_LOGOUT, logout, Page.PAGE_FIELDS.LIST_TYPE_MENU));
		}
		
		// storeCatPageInDb finishes its writes before returning, so the "leftmenu_update" timer is
		// refreshed only after the tables hold the new menu.
		cat_pages = WordpressRequests.getAllCategoriesPages(context, cat_pages);
		storeCatPageInDb(cat_pages, context);
		Utils.CacheUtils.refreshCacheTimer("leftmenu_update");
		return cat_pages;
	}
	
	/**
	 * Counts the menu-type rows in each table first, then loads only the non-empty lists; the
	 * others keep the empty lists of the new CategoryPage. Returns null only when all three counts
	 * are zero, which getAllForLeftMenu treats as an empty cache.
	 */
	public static CategoryPage getAllForLeftMenuFromDB(final Context context) {
        boolean nothing_to_display = false;
        CategoryPage cat_pages = new CategoryPage();
        
		PagesTable page_table = new PagesTable(context);
		CategoriesTable category_table = new CategoriesTable(context);
		UrlsTable url_table = new UrlsTable(context);
		int count_cats_in_db, count_pages_in_db, count_urls_in_db;
		
		category_table.open();
		count_cats_in_db = category_table.checkIfHasData(Category.CATEGORY_FIELDS.LIST_TYPE_MENU);
		category_table.close();
		page_table.open();
		count_pages_in_db = page_table.checkIfHasData(Page.PAGE_FIELDS.LIST_TYPE_MENU);
		page_table.close();
		url_table.open();
		count_urls_in_db = url_table.checkIfHasData();
		url_table.close();

		if (count_cats_in_db > 0) {
			  category_table.open();
			  cat_pages.setList_categories(category_table.getWithType(Category.CATEGORY_FIELDS.LIST_TYPE_MENU));
			  category_table.close();
		}
		if (count_pages_in_db > 0) {
			page_table.open();
			cat_pages.setList_pages(page_table.getByType(Page.PAGE_FIELDS.LIST_TYPE_MENU));
			page_table.close();
		}
		if (count_urls_in_db > 0) {
			url_table.open();
			cat_pages.setList_urls(url_table.getAllUrl());
			url_table.close();
		}
		if ((count_cats_in_db == 0) && (count_pages_in_db == 0) && (count_urls_in_db == 0)) {
			nothing_to_display = true;
		}
		if (nothing_to_display) {
			cat_pages = null;
		}
		return cat_pages;
	}

	/**
	 * Chooses a source for the menu. When the timer has expired and a network is up, the menu
	 * comes from HTTP synchronously. Otherwise the database is read first. If it is empty while
	 * the timer is still alive, HTTP is called synchronously without checking connectivity. In any
	 * other case the stored menu, or null, is returned at once while a background refresh starts.
	 * For example, an expired timer while offline with stored rows returns those rows and still
	 * starts the background thread.
	 */
	public static CategoryPage getAllForLeftMenu(final Context context){
		CategoryPage cat_pages = new CategoryPage();
		boolean isCacheAlive = Utils.CacheUtils.isCacheAliveCall("leftmenu_update", -1.0F);
		if (!isCacheAlive && hasInternet(context)) {
			cat_pages = getAllForLeftMenuViaHttp(context);
		} else {
			cat_pages = getAllForLeftMenuFromDB(context);
			// A null result here means all three tables had no menu rows.
			if ((cat_pages == null) && isCacheAlive) {
				cat_pages = getAllForLeftMenuViaHttp(context);
			} else {
				// The background result is discarded. It only updates the tables and the timer, so
				// changes show up on the next call.
				new Thread() {
					@Override
					public void run() {
						getAllForLeftMenuViaHttp(context);
						Utils.CacheUtils.refreshCacheTimer("leftmenu_update");
					}
				}.start();
			}
		}
		return cat_pages;
	}
	
	/**
	 * Fills each category's article list in place and returns the same object, making one blocking
	 * fetch per category with the same offset. cat_pages must be non-null.
	 */
	public static CategoryPage getPostsForCategories(final Context context, CategoryPage cat_pages, final Integer offset){
		Iterator<Category> cats = cat_pages.getList_categories().iterator();
		while(cats.hasNext()){
			Category cat = cats.next();
			cat.setList_articles(getPostsByCategory(context, cat.getSlug(), offset));
		}
		return cat_pages;
	}

	/**
	 * Loads posts only for the first category, with homepage=true so stored rows are preferred
	 * even when online. Returns null when there are no categories or when that category ends up
	 * with a null or empty list. A null input passes straight through as null.
	 */
	public static CategoryPage getPostsForHomepage(final Context context, CategoryPage cat_pages, final Integer offset){
		if(cat_pages!=null){
			if(cat_pages.getList_categories().size()!=0){
				Category cat = cat_pages.getList_categories().get(0);
				cat.setList_articles(getPostsByCategory(context, cat.getSlug(), offset, true));
				if (CommonFunctions.hasInternet(context)) {
					cat.loaded = true;
				}
				if(cat.list_articles == null || cat.list_articles.isEmpty()){
					cat_pages = null;
				}
			} else {
				cat_pages = null;
			}
		}
		return cat_pages;
	}

	public static List<Post> getPostsByCategory(final Context context, final String cat_slug, final Integer offset) {
		return getPostsByCategory(context, cat_slug, offset, false);
	}
	
	/**
	 * Reads the database when offline or for the homepage, and goes to the network only when
	 * online and nothing was found. For example, online for the homepage with five stored posts
	 * returns those five without a request. Online for any other category skips the database and
	 * fetches. Offline with no rows returns an empty list.
	 */
	public static List<Post> getPostsByCategory(final Context context, final String cat_slug, final Integer offset, boolean homepage) {
		
		List<Post> list_posts = new ArrayList<Post>();
		
		if (!hasInternet(context) || homepage) {
			
			PostsTable posts_table = new PostsTable(context);
			posts_table.open();
			
			int count_articles_in_db = posts_table.checkIfHasDataForTab(cat_slug);
			
			if (count_articles_in_db > 0) {
				list_posts = posts_table.getPostsByTab(cat_slug, context);
			}

			posts_table.close();
		}
		
		// hasInternet is checked again here, so connectivity may differ from the first check.
		if (hasInternet(context) && (list_posts.size() == 0)) {
			
			// The Config.ALL_POSTS slug routes to the all-posts request instead of a per-category
			// one.
			if(cat_slug.equals(Config.ALL_POSTS)){
				list_posts = WordpressRequests.getAllPosts(context, offset);
			} else {
				list_posts = WordpressRequests.getPostsByCategory(context, cat_slug, offset);
			}
			
			Log.i("posts", "list: "+list_posts);
			// storePostInDb ignores null, so a request that returns null leaves the stored posts
			// untouched.
			storePostInDb(context, list_posts);
		}		
		
		return list_posts;	
	}
	

	/**
	 * Online, this always fetches, caches non-null content under type 2 and the post id, and
	 * returns the result; a null result is returned as null without reading the cache. Offline, it
	 * reads that same key.
	 */
	public static String getPostContent(final Context context, Post post) {
		String content;
		
		if (hasInternet(context)) {
			content = WordpressRequests.getPostContent(context, post);
			if (content != null) {
				storeCacheInDb(context, 2, post.id, content);
			}
		} else {
			CacheTable cacheTable = new CacheTable(context);
			cacheTable.open();
			content = cacheTable.getContent(2, post.id);
			cacheTable.close();
		}
		return content;
	}
	
	/**
	 * The page argument only supplies the cache key (type 1, page.id); the content itself is
	 * fetched from url.
	 */
	public static String getPageContent(final Context context, Page page, String url) {
		String content;
		
		if (hasInternet(context)) {
			content = WordpressRequests.getUrlContent(context, url);
			if (content != null) {
				storeCacheInDb(context, 1, page.id, content);
			}
		} else {
			CacheTable cacheTable = new CacheTable(context);
			cacheTable.open();
			content = cacheTable.getContent(1, page.id);
			cacheTable.close();
		}
		return content;
	}
	
	/**
	 * Every homepage URL uses the single cache key type 0, id 0, so offline the content comes from
	 * that one slot whatever url is passed.
	 */
	public static String getHomepageUrlContent(final Context context, String url) {
		String content;
		
		if (hasInternet(context)) {
			content = WordpressRequests.getUrlContent(context, url);
			if (content != null) {
				storeCacheInDb(context, 0, 0, content);
			}
		} else {
			CacheTable cacheTable = new CacheTable(context);
			cacheTable.open();
			content = cacheTable.getContent(0, 0);
			cacheTable.close();
		}
		return content;
	}
	

	
	/**
	 * Search works only online. Offline it returns null rather than an empty list, so callers must
	 * handle both.
	 */
	public static List<Post> getPostsBySearch(final Context context, String search) {
		List<Post> list_posts = new ArrayList<Post>();
		if (hasInternet(context)) {
			list_posts = WordpressRequests.getPostsBySearch(context, search);
		} else {
			list_posts = null;
		}
		return list_posts;
	}

	/**
	 * is_favorite is the post's current state: true removes the id and tracks "OFF", false inserts
	 * it and tracks "ON". It is unboxed, so it must not be null.
	 */
	public static void addFavoritePost(final Context context, final Post post, final Boolean is_favorite) {
		FavoritesTable favorites_table = new FavoritesTable(context);

		if(is_favorite){
			EventsTracker.getTracker().trackFavorite("OFF", post.url);
			favorites_table.open();
			favorites_table.removeFav(post.getId());
			favorites_table.close();
		} else {
			EventsTracker.getTracker().trackFavorite("ON", post.url);
			favorites_table.open();
			favorites_table.insertFav(post.getId());
			favorites_table.close();
		}
		// The post itself is always stored as well, so getFavorites can later find it by id in the
		// posts table.
		PostsTable postTable = new PostsTable(context);
		postTable.open();
		postTable.insertItemWithCheck(post);
		postTable.close();
	}

	/**
	 * Reads the favorite ids, then resolves them to posts through the posts table. Returns null
	 * when getAllFav returns null.
	 */
	public static List<Post> getFavorites(final Context context) {
		FavoritesTable favorites_table = new FavoritesTable(context);
		List<Integer> list_favorites_id;
		List<Post> list_posts = null;
		favorites_table.open();
		list_favorites_id = favorites_table.getAllFav();
		favorites_table.close();
		if (list_favorites_id != null) {
			PostsTable posts_table = new PostsTable(context);
			posts_table.open();
			list_posts = posts_table.getFavoritePosts(list_favorites_id, context);
			posts_table.close();
		}
		
		return list_posts;
	}
	
	/**
	 * POSTs username and password form-encoded to the plugins URL plus the subscription_login path
	 * and reads the body as ISO-8859-1. Returns true only when the JSON body holds a
	 * "capabilities" array, and in that case stores both values through MySharedPreferences. Any
	 * exception at any stage returns false.
	 */
	public static boolean subscriptionLogin(String username, String password) {

		List<NameValuePair> response_data;
		response_data= new ArrayList<NameValuePair>();
		
		String REG_URL = Utils.SettingsUtils.getPluginsUrl();
		final String subscriptions_path = BaseApplication.getInstance().getResources().getString(R.string.subscription_login);
		
		String URL = REG_URL + subscriptions_path;

		List<NameValuePair> data= new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("username", username));
		data.add(new BasicNameValuePair("password", password));

		InputStream is = null;
		String result = null;
		try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(URL);
            
            // A cookie store is created for each call and attached only to this request's context,
            // so its cookies end when the method returns.
            BasicCookieStore cookieStore = new BasicCookieStore();
            HttpContext localContext = new BasicHttpContext();
            localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
            
            httpclient.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.RFC_2109);

            if(data!=null)
            	httppost.setEntity(new UrlEncodedFormEntity(data));

            HttpResponse response  = httpclient.execute(httppost, localContext);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
        }
        catch(Exception e){
        	Log.e("subscriptions", "Error in http connection "+e.toString());
        	return false;
        }

        try{
            // Lines are joined back with "\n", so the result always ends with a newline; the JSON
            // parser ignores it.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null)
            {
                    sb.append(line + "\n");
            }
            result = sb.toString();
        }
        catch(Exception e){
                Log.e("subscriptions", "Error converting result "+e.toString());
                return false;
        }
        finally {
            // The stream is closed whether reading succeeds or throws.
            IoUtils.closeSilently(is);
        }

        try{
        	JSONObject json_data = new JSONObject(result);
        	
        	// a successful login answers with the user's capabilities
        	if( json_data.has("capabilities")){

        		JSONArray arr = json_data.getJSONArray("capabilities");
        		if(arr!=null){
        			arr.length();
	        				
	        		// An empty capabilities array still counts as success. getJSONArray throws
	        		// when the value is not an array, and that lands in the catch that returns
	        		// false.
	        		MySharedPreferences prefs= new MySharedPreferences(BaseApplication.getInstance().getApplicationContext());
	        		prefs.setSubscriptionProfile(
	        				username,
	        				password);
	        					
	        		return true;
        		}
        	}
        	
        }
        catch (Exception e){
        	return false;
        }
        
		return false;
	}
	
	/**
	 * Logging out only clears the stored profile by writing nulls; the server is not contacted.
	 */
	public static void subscriptionLogout() {

			MySharedPreferences prefs= new MySharedPreferences(BaseApplication.getInstance().getApplicationContext());
			prefs.setSubscriptionProfile(null ,null );
	}
	

	public static boolean getSubscriptionsEnable(){
		return (BaseApplication.getInstance().getResources().getBoolean(R.bool.subscriptions));
	}
	
	

	/**
	 * Does nothing unless the show_ads resource is true. The stored platform "null" or "NONE" also
	 * turns ads off. "mopub", "gdfp" or "admob" use the banner unit from preferences. Any other
	 * value, including the default "", falls back to the resource-configured AdMob or HTML ad.
	 */
	static public void insertAd(final Activity activity, final Context context, final RelativeLayout target, WindowManager wm){
		if(BaseApplication.getInstance().getResources().getBoolean(R.bool.show_ads)){
			final SharedPreferences pref = Utils.SettingsUtils.getSettingsPreference(BaseApplication.getInstance());
			String platform = pref.getString("advertising_platform", "");
			
			
			// These are literal text comparisons, so a missing key (default "") is not caught here
			// and reaches the resource fallback.
			if(!platform.equals("null") && !platform.equals("NONE")){
				if(platform.equals("mopub") || platform.equals("gdfp") || platform.equals("admob")){
					String ad_unit = pref.getString("android_phone_banner_unit_id", "");
					final String ad_unit_tablet = pref.getString("android_tablet_banner_unit_id", "");
					boolean is_tablet = Utils.isTablet(context);
					
					// On tablets the tablet unit replaces the phone unit even when it is empty.
					// For example, "admob" on a tablet with an empty tablet id adds no ad, even if
					// a phone id is set.
					if(is_tablet){
						ad_unit = ad_unit_tablet;
					}
					
					// Each platform branch also needs a non-empty unit; otherwise nothing is
					// added.
					if (platform.equals("mopub") && (ad_unit.length() > 0)) {
						MoPubView mopub = new MoPubView(activity);
						mopub.setAdUnitId(ad_unit);
						
						mopub.loadAd();
						mopub.setBannerAdListener(
								new MoPubView.BannerAdListener() {
							  @Override
							  public void onBannerLoaded(final MoPubView mopub) {
							    // In all listeners below, an exception from changing the target's
							    // visibility is swallowed. A load shows the target and a failure
							    // hides it.
							    try {
							      target.setVisibility(View.VISIBLE);
							    } catch (Exception e) {
							    }
							  }

							  @Override
							  public void onBannerFailed(final MoPubView mopub,
							    final MoPubErrorCode errorCode) {
							    try {
							      target.setVisibility(View.GONE);
							    } catch (Exception e) {
							    }
							  }

							  @Override
							  public void onBannerClicked(final MoPubView mopub) {
							  }

							  @Override
							  public void onBannerExpanded(final MoPubView mopub) {
							  }

							  @Override
							  public void onBannerCollapsed(final MoPubView mopub) {
							  }
							});
						
						target.addView(mopub);
					} else if (platform.equals("gdfp") && (ad_unit.length() > 0)) {
						PublisherAdView adView = new PublisherAdView(activity);
						// The gdfp banner uses SMART_BANNER sizing; both AdMob paths use the fixed
						// BANNER size.
						adView.setAdSizes(AdSize.SMART_BANNER);
						adView.setAdUnitId(ad_unit);
						adView.setAdListener(new AdListener(){

							  @Override
							  public void onAdFailedToLoad(int errorCode) {
								    try {
								      target.setVisibility(View.GONE);
								    } catch (Exception e) {
									}
							  }

							  @Override
							  public void onAdLoaded() {
								    try {
								      target.setVisibility(View.VISIBLE);
								    } catch (Exception e) {
									}
							  }
						});
						adView.loadAd(new PublisherAdRequest.Builder().build());
						target.addView(adView);
					} else if (platform.equals("admob") && (ad_unit.length() > 0)) {
						AdView adView = new AdView(context);
				        adView.setAdUnitId(ad_unit);
				        adView.setAdSize(AdSize.BANNER);
				        
				        final String device_test_for_ads = BaseApplication.getInstance().getResources().getString(R.string.device_id);
				        
				        // With the library's test-device setting, the emulator and the device id
				        // from resources receive test ads instead of live ones.
				        AdRequest adRequest = new AdRequest.Builder()
				        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				        .addTestDevice(device_test_for_ads)
				        .build();
				        
				        adView.loadAd(adRequest);
						adView.setAdListener(new AdListener(){

							  @Override
							  public void onAdFailedToLoad(int errorCode) {
								    try {
								      target.setVisibility(View.GONE);
								    } catch (Exception e) {
									}
							  }

							  @Override
							  public void onAdLoaded() {
								    try {
								      target.setVisibility(View.VISIBLE);
								    } catch (Exception e) {
									}
							  }
						});
						
						target.addView(adView);
					}
				} else {
					// The admob_ads resource flag takes precedence over html_ads. When neither
					// flag is set, nothing is added.
					if (BaseApplication.getInstance().getResources().getBoolean(R.bool.admob_ads)){
						final String ad_unit = BaseApplication.getInstance().getResources().getString(R.string.admob_id);
						final String device_test_for_ads = BaseApplication.getInstance().getResources().getString(R.string.device_id);
						AdView adView = new AdView(context);
				        adView.setAdUnitId(ad_unit);
				        adView.setAdSize(AdSize.BANNER);

				        AdRequest adRequest = new AdRequest.Builder()
				        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				        .addTestDevice(device_test_for_ads)
				        .build();
				        adView.loadAd(adRequest);
						adView.setAdListener(new AdListener(){

							  @Override
							  public void onAdFailedToLoad(int errorCode) {
								    try {
								      target.setVisibility(View.GONE);
								    } catch (Exception e) {
									}
							  }

							  @Override
							  public void onAdLoaded() {
								    try {
								      target.setVisibility(View.VISIBLE);
								    } catch (Exception e) {
									}
							  }
						});
						target.addView(adView);
					} else if(BaseApplication.getInstance().getResources().getBoolean(R.bool.html_ads)){
						final String url = BaseApplication.getInstance().getResources().getString(R.string.url_html_ads);
						WebView adView = new WebView(context);
						// A 320×50 dp slot is converted to pixels. For example, at density 2.0
						// this gives 640×100 px.
						int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, BaseApplication.getInstance().getResources().getDisplayMetrics());
						
						int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, BaseApplication.getInstance().getResources().getDisplayMetrics());
						
						ActionBar.LayoutParams lp = new ActionBar.LayoutParams(w, h);
						adView.setLayoutParams(lp);
						WebSettings settings = adView.getSettings();
						adView.setWebViewClient(new WebViewClient() {
							
							@Override
							public void onPageFinished(WebView view, String url) {
								// mark target=_blank links with "newtab:" so they open outside the ad view
								view.loadUrl("javascript: var allLinks = document.getElementsByTagName('a'); if (allLinks) {var i;for (i=0; i<allLinks.length; i++) {var link = allLinks[i];var target = link.getAttribute('target'); if (target && target == '_blank') {link.setAttribute('target','_self');link.href = 'newtab:'+link.href;}}}");

								 try {
								      target.setVisibility(View.VISIBLE);
								 } catch (Exception e) {

								}
						    
							}
							
						    @Override
						    public boolean shouldOverrideUrlLoading(WebView view, String url) {
						         // "newtab:" is seven characters, so substring(7) restores the
						         // original URL, which opens through an ACTION_VIEW intent. Other
						         // URLs load in the same WebView. Returning true tells the WebView
						         // the load was handled here.
						         if (url.startsWith("newtab:")) {
						             Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.substring(7)));
						             context.startActivity(intent);
						         } else {
						        	 view.loadUrl(url);
						         }
						         return true;
						     }


							@Override
							public void onReceivedError(WebView view, int errorCode, String description,
									String failingUrl) {
								
									
								 try {
								      target.setVisibility(View.GONE);
								 } catch (Exception e) {

								 }
								
							}
						    
						    
						});
						adView.setWebChromeClient(new WebChromeClient());
						
						settings.setJavaScriptEnabled(true);
						settings.setJavaScriptCanOpenWindowsAutomatically(true);
						settings.setPluginState(WebSettings.PluginState.ON);
						settings.setAllowFileAccess(true);
						settings.setDefaultTextEncodingName("utf-8");
						settings.setUseWideViewPort(false);
						settings.setSupportMultipleWindows(true);
						adView.setWebChromeClient(new WebChromeClient());
						target.addView(adView);
				        adView.loadUrl(url);
				        
				        // The refresh rate is read in seconds. ReloadWebView schedules itself in
				        // its constructor, so no reference to it is kept.
				        int refresh_rate = BaseApplication.getInstance().getResources().getInteger(R.integer.html_ad_refresh_rate);
				        new ReloadWebView(activity, refresh_rate, adView);
					}
				}
		     }
		 }
		
	}
	

	/**
	 * Wraps the adapter in a MoPubAdAdapter only when the native unit id is non-empty and the
	 * interval is positive; otherwise the original adapter is returned. With an interval of 5, for
	 * example, an ad repeats every 5 positions. Ads are not requested until loadAdapter is called
	 * on the result.
	 */
	public static Adapter insertNativeAds(final Activity activity, Adapter adapter){
		final SharedPreferences pref = Utils.SettingsUtils.getSettingsPreference(BaseApplication.getInstance());
		String ad_id = pref.getString("android_native_ad_unit_id", "");
		int ads_repeat = pref.getInt("android_native_ad_interval", 0);
		Adapter n_ad_adapter = adapter;
		
		// An interval of 0, the default when the key is missing, disables native ads even when a
		// unit id is present.
		if((ad_id.length() > 0) && (ads_repeat>0)){
			// Create the view binder to bind the Native Ad to our UI elements
			final ViewBinder binder = new ViewBinder.Builder(R.layout.native_ad_layout)
			        .mainImageId(R.id.native_ad_main_image)
			        .iconImageId(R.id.native_ad_icon_image)
			        .titleId(R.id.native_ad_title)
			        .textId(R.id.native_ad_text)
			        .addExtra("sponsoredText", R.id.sponsored_text).build();
	
			// Create a positioning instance which repeats the native ad at the configured interval
			
			final MoPubNativeAdPositioning positioning = MoPubNativeAdPositioning.newBuilder().enableRepeatingPositions(ads_repeat).build();
			
			
			final MoPubNativeAdRenderer adRenderer = new MoPubNativeAdRenderer(binder);
			n_ad_adapter = new MoPubAdAdapter(activity, adapter, positioning);
			((MoPubAdAdapter) n_ad_adapter).registerAdRenderer(adRenderer);

		}
		return n_ad_adapter;
	}
	
	/**
	 * Requests ads only for a wrapped adapter and only when the unit id is still non-empty when
	 * this is called.
	 */
	public static void loadAdapter(Adapter adapter){
		if(adapter instanceof MoPubAdAdapter){
			final SharedPreferences pref = Utils.SettingsUtils.getSettingsPreference(BaseApplication.getInstance());
			String ad_id = pref.getString("android_native_ad_unit_id", "");
			if(ad_id.length() > 0){
				final RequestParameters requestParameters = new RequestParameters.Builder().build();
				((MoPubAdAdapter)adapter).loadAds(ad_id, requestParameters);
			}
		}
	}
	
	
	/**
	 * An empty category_filter resource or "all" means no filter is set.
	 */
	public static boolean isCategoryFilterSet(final Context context){
		String strCategoriesFilter = context.getResources().getString(R.string.category_filter);
		if(strCategoriesFilter.length()==0 || strCategoriesFilter.equals("all")){
			return false;	
		}
		return true;
	}

	/**
	 * With no filter the result is {"all"}. With a filter and no category list, the raw
	 * comma-separated entries are returned untrimmed; for example, "3, news" gives {"3", " news"}.
	 * With a list, it returns the ids of the categories that isCategoryInFilter accepts.
	 */
	public static Set<String> categoryIdsInFilter(final Context context, final List<Category> categories){
		HashSet<String> categoryIds = new HashSet<String>() ;
		String strCategoriesFilter = context.getResources().getString(R.string.category_filter);
		if(strCategoriesFilter.length()==0 || strCategoriesFilter.equals("all")){
			
			// No filter is set, simply put All Posts id
			categoryIds.add("all");
		} else {
			if(categories==null){
				String[] categories_array=strCategoriesFilter.split(",");
				for(int catIdx=0;catIdx<categories_array.length;catIdx++){
					 categoryIds.add(categories_array[catIdx]);
				}
			}else{
				for(int catIdx=0;catIdx<categories.size();catIdx++){
					Category c=categories.get(catIdx);
					if(isCategoryInFilter(context,c)){
						categoryIds.add(String.valueOf(c.getId()));
					}
				}
			}
		}
		return categoryIds;
		
	}
	
	/**
	 * Matches the category's id or its slug against each trimmed entry. For example, "3, news"
	 * accepts id 3 or slug "news". No filter accepts everything.
	 */
	public static boolean isCategoryInFilter(final Context context, final Category c){
		String strCategoriesFilter = context.getResources().getString(R.string.category_filter);
		if(strCategoriesFilter.length()==0 || strCategoriesFilter.equals("all")){
			return true;
		}
		String[] categories=strCategoriesFilter.split(",");
		for(int catIdx=0;catIdx<categories.length;catIdx++){
			if(String.valueOf(c.getId()).equals(categories[catIdx].trim())){
				return true;
			}

			if(c.getSlug().equals(categories[catIdx].trim())){
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Normalizes loosely typed JSON flags. A Boolean is used as is. An Integer is true only when
	 * it equals 1. A String is true only when it equals "1", so "true" gives false. A missing
	 * value or any other type gives def.
	 */
	private static boolean getBooleanValue(JSONObject json_data, String param , boolean def){
		boolean  res = def;
		Object obj = json_data.opt(param);
		if(obj!=null){
			if( obj instanceof Boolean){
				res = (Boolean)obj;
			} else if( obj instanceof Integer){
				if(((Integer)obj).intValue()==1){
					res = true;
				} else{
					res = false;
				}
				
			} else if( obj instanceof String){
				res = ((String)obj).equals("1");
			}
		}
		return res;
	}
	
	/**
	 * Returns false without writing when the key already holds an equal value. Otherwise it
	 * writes, commits and returns true. val must match type, and an existing key of another type
	 * will throw ClassCastException on read.
	 */
	public static boolean checkDifferenceAndPut(SharedPreferences sPrefs, String type, String key, Object val){
		SharedPreferences.Editor prefEditor = sPrefs.edit();
		
		if(type.equals("bool")){
			if(sPrefs.contains(key)){
				boolean oldval = sPrefs.getBoolean(key, false);
				if(((Boolean)val).booleanValue() == oldval){
					return false;
				}
			}
			prefEditor.putBoolean(key, (Boolean)val);
		} else if(type.equals("int")){
			if(sPrefs.contains(key)){
				int oldval = sPrefs.getInt(key, 0);
				if(((Integer)val).intValue() == oldval){
					return false;
				}
			}
			prefEditor.putInt(key, (Integer)val);
		} else if(type.equals("string")){
			if(sPrefs.contains(key)){
				String oldval = sPrefs.getString(key, "");
				if(((String)val).equals(oldval)){
					return false;
				}
			}
			prefEditor.putString(key, (String)val);
		}
		// An unrecognized type still reaches this commit with an empty edit and returns true.
		prefEditor.commit();
		
		return true;
	}
	
	/**
	 * POSTs to the config URL with no body and parses the JSON. Each setting is compared and
	 * committed by its own checkDifferenceAndPut call, and the results are ORed into changed. If
	 * an exception occurs midway, it is printed, earlier keys stay written, and the method returns
	 * whether any of them changed.
	 */
	public static boolean getSettings(Context context){
		
		boolean changed = false;
		
		try{
			HttpClient http_client = new DefaultHttpClient();
			HttpPost http_post = new HttpPost(Utils.SettingsUtils.getConfigUrl());
			HttpResponse response= http_client.execute(http_post);
			
			
			SharedPreferences settings = context.getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = settings.edit();
			
			String result = EntityUtils.toString(response.getEntity());
			if (result == null) {
				return false;
			} else {
				JSONObject json_data = new JSONObject(result);
				
				// Missing flags fall back to false, except show_comments_count, which defaults to
				// true.
				changed |= checkDifferenceAndPut(settings, "bool", "enable_dates", getBooleanValue(json_data, "enable_dates", false));
				changed |= checkDifferenceAndPut(settings, "bool", "enable_featured_images", getBooleanValue(json_data, "enable_featured_images", false));
				changed |= checkDifferenceAndPut(settings, "bool", "enable_hierarchical_pages", getBooleanValue(json_data, "enable_hierarchical_pages", false));
				
				
				// home_page_type is stored as an int: "page" becomes 1, "url" becomes 2, and
				// anything else, including a missing key, becomes 0.
				String type = json_data.optString("home_page_type");
				int typeVal;
				if(type.equals("page")){
					typeVal = 1;
				} else if(type.equals("url")){
					typeVal = 2;
				} else {
					typeVal = 0;
				}
				changed |= checkDifferenceAndPut(settings, "int", "home_page_type", typeVal);
				
				changed |= checkDifferenceAndPut(settings, "bool", "home_page_full", getBooleanValue(json_data, "home_page_full", false));
				changed |= checkDifferenceAndPut(settings, "bool", "show_article_list_menu_item", getBooleanValue(json_data, "show_article_list_menu_item", false));
				changed |= checkDifferenceAndPut(settings, "string", "home_page_url", json_data.optString("home_page_url"));
				changed |= checkDifferenceAndPut(settings, "int", "home_page_id", json_data.optInt("home_page_id"));
				
				// An empty or missing title falls back to Config.ARTICLES.
				String article = json_data.optString("article_list_menu_item_title") ;
				if(article.length()==0){
					article=Config.ARTICLES;
				}
				changed |= checkDifferenceAndPut(settings, "string", "article_list_menu_item_title", article);
				
				changed |= checkDifferenceAndPut(settings, "bool", "show_favorites", getBooleanValue(json_data, "show_favorites", false));
				
				// The tracking id goes through the separate editor, committed at the end, and
				// never counts toward changed. The tracker is updated only when the id is
				// non-empty.
				String ga_id = json_data.optString("google-tracking-id", "");
				prefEditor.putString("google-tracking-id", ga_id);
				if(ga_id.length()>0){
					EventsTracker.getTracker().setAnalyticsId(ga_id);
				}
				
				changed |= checkDifferenceAndPut(settings, "bool", "show-android-cat-tabs", getBooleanValue(json_data, "show-android-cat-tabs", false));
				
				JSONObject inf_colorsObj = json_data.optJSONObject("interface_colors");
				
				if(inf_colorsObj != null){
					changed |= checkDifferenceAndPut(settings, "string", "navigation_bar_background", inf_colorsObj.optString("navigation_bar_background", ""));	
					changed |= checkDifferenceAndPut(settings, "string", "navigation_bar_text", inf_colorsObj.optString("navigation_bar_text", ""));	
					changed |= checkDifferenceAndPut(settings, "string", "navigation_bar_button_text", inf_colorsObj.optString("navigation_bar_button_text", ""));	
				}

				JSONObject inf_imagesObj = json_data.optJSONObject("interface_images");
				
				if(inf_imagesObj != null){
					String logo = inf_imagesObj.optString("navigation_bar_logo", "");
					changed |= checkDifferenceAndPut(settings, "string", "navigation_bar_logo", logo);
					
					// A logo of "false" or "" is treated as absent. Otherwise the image is loaded
					// synchronously on this thread into both the memory and disk caches.
					if(logo != null && !logo.equals("false") && logo.length() > 0){
						DisplayImageOptions options = new DisplayImageOptions.Builder()
			            .cacheInMemory(true)
			            .cacheOnDisk(true)
			            .build();
						
					    ImageLoader.getInstance().loadImageSync(logo, options);
					}
				}
				
				changed |= checkDifferenceAndPut(settings, "string", "advertising_platform", json_data.optString("advertising_platform"));
				changed |= checkDifferenceAndPut(settings, "string", "android_phone_banner_unit_id", json_data.optString("android_phone_banner_unit_id"));
				changed |= checkDifferenceAndPut(settings, "string", "android_tablet_banner_unit_id", json_data.optString("android_tablet_banner_unit_id"));
				changed |= checkDifferenceAndPut(settings, "string", "android_banner_position", json_data.optString("android_banner_position"));
				
				changed |= checkDifferenceAndPut(settings, "string", "android_interstitial_unit_id", json_data.optString("android_interstitial_unit_id"));
				changed |= checkDifferenceAndPut(settings, "int", "android_interstitial_interval", json_data.optInt("android_interstitial_interval", 0));
				
				changed |= checkDifferenceAndPut(settings, "string", "android_native_ad_unit_id", json_data.optString("android_native_ad_unit_id"));
				changed |= checkDifferenceAndPut(settings, "int", "android_native_ad_interval", json_data.optInt("android_native_ad_interval", 0));
				
				changed |= checkDifferenceAndPut(settings, "string", "android_banner_position", json_data.optString("android_banner_position"));



				changed |= checkDifferenceAndPut(settings, "bool", "show_excerpts", getBooleanValue(json_data, "show_excerpts", false));
				changed |= checkDifferenceAndPut(settings, "bool", "show_custom_field", getBooleanValue(json_data, "show_custom_field", false));
				changed |= checkDifferenceAndPut(settings, "bool", "show_comments_count", getBooleanValue(json_data, "show_comments_count", true));
				
				// The update time is written on every successful parse, whether or not anything
				// changed.
				long now = Calendar.getInstance().getTimeInMillis();
				
				prefEditor.putLong("settings_update_time", now);
				
				prefEditor.commit();
			}
		} catch(Exception e){
			e.printStackTrace();
		}
			
		return changed;
	}

	/**
	 * A TimerTask that owns its own Timer. It reloads the WebView on the UI thread for as long as
	 * the activity is not finishing, then cancels both itself and the Timer.
	 */
	protected static class ReloadWebView extends TimerTask {
	    Activity context;
	    WebView wv;
	    Timer timer;

	    public ReloadWebView(Activity context, int refresh_rate, WebView wv) {
	        this.context = context;
	        this.wv = wv;
	        this.timer = new Timer();

	        // The delay and period are refresh_rate seconds; for example, 30 gives 30000 ms. A
	        // rate of 0 or less makes Timer.schedule throw IllegalArgumentException, because the
	        // period must be positive.
	        timer.schedule(this, refresh_rate * 1000, refresh_rate * 1000);
	    }

	    @Override
	    public void run() {
	        // WebView calls must run on the UI thread, while this method runs on the Timer's own
	        // thread.
	        if ((context != null) && !context.isFinishing()) {
	            context.runOnUiThread(new Runnable() {
	                public void run() {
	                	wv.reload();
	                }
	            });
	        } else {
	            cancel();
	            timer.cancel();
	        }
	    }
	}
}
