package com.zalverel.tools;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.PersistentCookieStore;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.Config;
import com.zalverel.object.Category;
import com.zalverel.object.CategoryPage;
import com.zalverel.object.Comment;
import com.zalverel.object.Page;
import com.zalverel.object.Post;
import com.obtetec.android.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is any generic set of methods made to do some work with the WordPress interactions via JSON.
 */
public class WordpressRequests {

	/**
	 * All the fields for the HTTP requests.  
	 */
	public static class HTTP_PARAMS {
		public static String PLATFORM = "platform";
		public static String CATEGORY = "category";
		public static String SEARCH = "search";
		public static String OFFSET = "offset";
		public static String POST_ID = "post_id";
		public static String COMMENT_POST_ID = "comment_post_ID";
		public static String AUTHOR = "author";
		public static String EMAIL = "email";
		public static String COMMENT = "comment";
	}
	
	/**
	 * All the fields we retrieve in the JSON of a post or list of posts.
	 */
	public static class JSON_FIELDS {
		public static String POSTS = "posts";
		public static String CATEGORIES = "categories";
		public static String PAGES = "pages";
		public static String APP_MENU = "app_menu";
		public static String CHILDREN = "children";
		public static String URLS = "urls";
	}

	/**
	 * Get the content type using the passed URL
	 */
	public static String getContentType(String strURL){

		// The cookie store is built but not attached here, so this lookup sends no stored cookies.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(BaseApplication.getInstance().getApplicationContext());

		String result = null;
		try {
			URL url = new URL(strURL);
			URLConnection urlConnection = url.openConnection();
			// The result is null when the connection fails or the server sends no Content-Type
			// header.
			result = urlConnection.getContentType();
			if (urlConnection instanceof HttpURLConnection) {
				((HttpURLConnection) urlConnection).disconnect();
			}
		} catch (Exception e) {  
			Log.e("HTTP", "Error in http connection "+e.toString());
		}
		return result;
	}

	/**
	 * Generic HTTP Request
	 */
	public static String httpRequest(String strURL, ArrayList<NameValuePair> nameValuePairs, InputStream is, String result) {
		PersistentCookieStore myCookieStore = new PersistentCookieStore(BaseApplication.getInstance().getApplicationContext());

		try {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			// Sharing the persistent store keeps session cookies, such as a subscription login,
			// across requests and app restarts.
			httpclient.setCookieStore(myCookieStore);
			HttpPost httppost = new HttpPost(strURL);
			httppost.setHeader("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.3; en-us; SM-N900T Build/JSS15J) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
			
			if (CommonFunctions.getSubscriptionsEnable()) {
				@SuppressWarnings("unused")
				MySharedPreferences preferences = new MySharedPreferences(BaseApplication.getInstance().getApplicationContext());
				
				String username = BaseApplication.getInstance().subscriptionUsername;
				String password = BaseApplication.getInstance().subscriptionPassword;
				// When subscriptions are enabled, the credentials are appended to the caller's own
				// list, so that list grows by two entries on each call. Requests sent with null
				// pairs carry no credentials and no form body at all.
				if (nameValuePairs != null) {
					nameValuePairs.add(new BasicNameValuePair("username", username));
					nameValuePairs.add(new BasicNameValuePair("password", password));
				}
			}
			if (nameValuePairs != null) {
				// The pairs go as a UTF-8 url-encoded form body, so non-ASCII values such as
				// search text or comment content survive.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			}
			HttpResponse response = httpclient.execute(httppost);           
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		} catch (Exception e) {
			Log.e("HTTP", "Error in http connection "+e.toString());
		}
		//convert response to string
		try {  
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"utf-8"),8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Every line, including the last, gets a trailing "\n", so a one-line body "{}"
				// comes back as "{}\n". JSONObject tolerates this.
				sb.append(line + "\n");
			}
			result=sb.toString();
		} catch (Exception e) {  
			Log.e("HTTP", "Error converting result "+e.toString());
		} finally {
			IoUtils.closeSilently(is);
		}
		return result;
	}

	/**
	 * Class to hold the permalink response from a WordPress query.  Just the ID of a post and the type of post.
	 */
	public static class permalinkResponse {
		String type;
		int ID;
	}
	
	/**
	 * Get a single post from the WordPress using a URL.  The resulting post information is then stored in a
	 * permalinkResponse for access to these return values by the caller.
	 * @param context The application context
	 * @param url The URL to request a post from.
	 *            
	 * @return permalinkResponse See definition of this for explanation, or null if the response cannot be parsed
	 *            or names no post.
	 */
	public static permalinkResponse getPostFromUrl(Context context, String url){
		
		// A posts array that names no post gives null, so that the caller loads the URL in place.
		permalinkResponse ret = new permalinkResponse();
		
		String strURL = Utils.SettingsUtils.getPostsUrl();

		String result = "";
		InputStream is = null;
		JSONObject json_data;
		JSONArray jArray_posts;
		List<Post> list_posts = new ArrayList<Post>();

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(HTTP_PARAMS.PLATFORM, "android"));
		nameValuePairs.add(new BasicNameValuePair("permalink", url));

		result = httpRequest(strURL, nameValuePairs, is, result);

		if (Config.LOG_API_RESPONSES) {
			Log.i("RESPONSE: ", result);
		}
		try {
			json_data = new JSONObject(result);
			jArray_posts = json_data.getJSONArray(JSON_FIELDS.POSTS);
			Log.i("PARSING", "Start to parse data for "+(jArray_posts.length()+1)+" posts");

			for(int i=0;i<jArray_posts.length();i++){				
				Post post = new Post(jArray_posts.getJSONObject(i), context);
				post.setTab("allpost");
				list_posts.add(post);
				Log.i("PARSING", "Post parsed #"+(i+1));

				// Each iteration overwrites ret, so when several posts come back the last one
				// decides the type and ID.
				if(post.type.equals("page")){
					ret.type = post.type;
					ret.ID = post.id;
				}
				else{
					ret.ID = post.id;
					ret.type = post.type;
				}
			}
			// A missing "posts" key or an unparsable body ends in the catch below and returns
			// null too.
			return jArray_posts.length() == 0 ? null : ret;
		}
		catch(JSONException e){
			Log.e("PARSING", "Error parsing data "+e.toString());
			return null;
		}
	}

	/**
	 * Get a set of posts from WordPress given the context and the offset into the content.
	 * @param context Application context
	 * @param offset The offset into the list of posts for the next set of posts to return.
	 *            
	 * @return A List of Post referenced to return, or null if the response cannot be parsed.
	 */
	public static List<Post> getAllPosts(Context context, Integer offset) {
		String strURL = Utils.SettingsUtils.getPostsUrl();

		String result = "";
		InputStream is = null;
		JSONObject json_data;
		JSONArray jArray_posts;
		List<Post> list_posts = new ArrayList<Post>();

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(HTTP_PARAMS.PLATFORM, "android"));
		nameValuePairs.add(new BasicNameValuePair("app_version", "1.0"));
		nameValuePairs.add(new BasicNameValuePair("allow_lazy", "true"));

		// The filter string is sent as stored in the resource, and only when a filter is set, so
		// the server applies the same restriction as the category list.
		if(CommonFunctions.isCategoryFilterSet(context)){
			String strCategoriesFilter = context.getResources().getString(R.string.category_filter);
			nameValuePairs.add(new BasicNameValuePair("categories", strCategoriesFilter));
		}

		if (offset != null) {
			nameValuePairs.add(new BasicNameValuePair(HTTP_PARAMS.OFFSET, offset.toString()));
		}

		result = httpRequest(strURL, nameValuePairs, is, result);
		if (Config.LOG_API_RESPONSES) {
			Log.i("RESPONSE: ", result);
		}
		// Try to parse the JSON
		try {
			json_data = new JSONObject(result);
			jArray_posts = json_data.getJSONArray(JSON_FIELDS.POSTS);
			Log.i("PARSING", "Start to parse data for "+(jArray_posts.length()+1)+" posts");
			// build listPosts
			for(int i=0;i<jArray_posts.length();i++){			
				Post post = new Post(jArray_posts.getJSONObject(i), context);
				post.setTab(Config.ALL_POSTS);
				list_posts.add(post);
				Log.i("PARSING", "Post parsed #"+(i+1));
			}
			// A parse failure of the body or of any single post returns null and drops posts
			// already parsed. Callers must tell null apart from an empty page.
			return list_posts;
		}
		catch(JSONException e){
			Log.e("PARSING", "Error parsing data "+e.toString());
			return null;
		}
	}

	/**
	 * Get all the categories and pages for this site.  List the pages and categories in the struct
	 * CategoryPage and return it.
	 * @param context Application context for determining filter.
	 * @param list_cat_pages Structure referenced to return, filled in by this routine.
	 *            
	 * @return list_cat_page CategoryPage structure filled in by this routine.
	 */
	public static CategoryPage getAllCategoriesPages(Context context, CategoryPage list_cat_pages) {
		Log.i("log_tag", "Retrieving categories and pages from Wordpress");

		String strURL = Utils.SettingsUtils.getCategoriesUrl();

		String result = "";
		InputStream is = null;
		JSONObject json_data;
		JSONArray jArray_cats;
		JSONArray jArray_pages;

		// No pairs are passed, so this request carries no form body and no subscription
		// credentials.
		result = httpRequest(strURL, null, is, result);
		try {
			json_data = new JSONObject(result);
			Log.i("PARSING", "Start to parse data for categories");

			jArray_cats = json_data.getJSONArray(JSON_FIELDS.CATEGORIES);
			for(int i=0;i<jArray_cats.length();i++){
				Category c;
				try {
					// A category that fails to parse is skipped alone. The rest of the array is
					// still read.
					c = new Category(jArray_cats.getJSONObject(i));
				} catch (JSONException e) {
					Log.e("PARSING CATEGORY", "Error parsing data for category "+e.toString());
					c = null;
				}

				if (c != null) {
					// Only keep categories that pass the category filter
					if (CommonFunctions.isCategoryInFilter(context, c) ) {
						c.setList_type(Category.CATEGORY_FIELDS.LIST_TYPE_MENU);
						list_cat_pages.getList_categories().add(c);
					}
				}
			}

			Log.i("PARSING", "Start to parse data for pages");
			// A missing "pages" key throws to the outer catch. Categories already added stay in
			// list_cat_pages, and urls are then not read.
			jArray_pages = json_data.getJSONArray(JSON_FIELDS.PAGES);
			for(int i=0;i<jArray_pages.length();i++){		
				Page p;
				try {
					p = new Page(jArray_pages.getJSONObject(i));
				} catch (JSONException e) {
					Log.e("PARSING PAGE", "Error parsing data for page "+e.toString());
					p = null;
				}

				if (p != null) {
					// The literal "null" is rejected as well as null and "", because a JSON null
					// read as a string can arrive as that text.
					if (p.getTitle() != null && !p.getTitle().equals("") && !p.getTitle().equals("null")) {
						p.setList_type(com.zalverel.object.Page.PAGE_FIELDS.LIST_TYPE_MENU);
						// Skipped pages leave fewer entries than i, so clamp the insert position
						list_cat_pages.getList_pages().add(Math.min(i, list_cat_pages.getList_pages().size()), p);
					}
				}
			}
			
			// The "urls" array is optional; optJSONArray yields null instead of throwing when it
			// is absent.
			JSONArray jArray_urls = json_data.optJSONArray(JSON_FIELDS.URLS);
			if(jArray_urls != null){
				for(int i=0;i<jArray_urls.length();i++){
					com.zalverel.object.URL url;
					try {
						url = new com.zalverel.object.URL(jArray_urls.getJSONObject(i));
					} catch (JSONException e) {
						Log.e("PARSING CATEGORY", "Error parsing data for url "+e.toString());
						url = null;
					}

					if (url != null) {
						list_cat_pages.getList_urls().add(url);
					}
				}			
			}

		}catch(JSONException e){
			Log.e("PARSING", "Error parsing data "+e.toString());
		}
		// The same object that was passed in is returned, filled in place, even when parsing
		// failed part way.
		return list_cat_pages;
	}

	/**
	 * Get a set of posts for a given category. Invoke the HTTP request using the passed in 
	 * offset as well as the category.
	 * @param context Application context
	 * @param cat_slug The category slug to use in the query
	 * @param offset The offset into the list of posts for the next set of posts to return.
	 *            
	 * @return A List of Post referenced to return
	 */
	public static List<Post> getPostsByCategory(Context context, String cat_slug, Integer offset) {
		Log.i("log_tag", "Retrieving posts from Wordpress, cat = "+cat_slug);
		
		String strURL = Utils.SettingsUtils.getPostsUrl();

		String result = "";
		InputStream is = null;
		JSONObject json_data;
		JSONArray jArray_posts;
		Post post;

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(HTTP_PARAMS.CATEGORY, cat_slug));
		nameValuePairs.add(new BasicNameValuePair(HTTP_PARAMS.PLATFORM, "android"));
		nameValuePairs.add(new BasicNameValuePair("allow_lazy", "true"));
		if (offset != null) {
			nameValuePairs.add(new BasicNameValuePair(HTTP_PARAMS.OFFSET, offset.toString()));
		}
		List<Post> list_posts = new ArrayList<Post>();

		result = httpRequest(strURL, nameValuePairs, is, result);
		try {
			Log.i("PARSING", "Start to parse data for posts");
			json_data = new JSONObject(result);
			// Unlike getAllPosts, a parse failure here returns the posts parsed so far, possibly
			// an empty list, never null.
			jArray_posts = json_data.getJSONArray(JSON_FIELDS.POSTS);
			for(int i=0;i<jArray_posts.length();i++){
				post = new Post(jArray_posts.getJSONObject(i), context);
				// Posts are tagged with the slug so they can later be matched to the category tab
				// that loaded them.
				post.setTab(cat_slug);
				list_posts.add(post);
			}
		}catch(JSONException e){
			Log.e("PARSING", "Error parsing data "+e.toString());
		}
		return list_posts;
	}

	public static List<Post> getPostsBySearch(Context context, String search) {
		Log.i("log_tag", "Retrieving posts from Wordpress for search = "+search);
		
		String strURL = Utils.SettingsUtils.getPostsUrl();

		String result = "";
		InputStream is = null;
		JSONObject json_data;
		JSONArray jArray_posts;
		Post post;

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(HTTP_PARAMS.SEARCH, search));
		nameValuePairs.add(new BasicNameValuePair(HTTP_PARAMS.PLATFORM, "android"));
		nameValuePairs.add(new BasicNameValuePair("allow_lazy", "true"));
		List<Post> list_posts = new ArrayList<Post>();

		// Search sends no offset, so only the first page of results the server returns is read.
		result = httpRequest(strURL, nameValuePairs, is, result);
		try {
			json_data = new JSONObject(result);
			jArray_posts = json_data.getJSONArray(JSON_FIELDS.POSTS);
			if(jArray_posts.length()>0){
				Log.i("PARSING", "Start to parse data for posts");

				for(int i=0;i<jArray_posts.length();i++){
					post = new Post(jArray_posts.getJSONObject(i), context);
					list_posts.add(post);
				}
			}
			else{
				Log.i("PARSING", "Nothing returned");
			}
		}catch(JSONException e){
			Log.e("PARSING", "Error parsing data "+e.toString());
		}
		return list_posts;
	}

	public static Post getPost(Context context, int post_id) {
		Log.i("log_tag", "Getting post from Wordpress");
		
		String strURL = Utils.SettingsUtils.getPostsUrl();

		String result = "";
		InputStream is = null;
		JSONObject json_data;
		JSONArray jArray_posts;
		Post post = null;

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(HTTP_PARAMS.POST_ID, Integer.toString(post_id)));

		result = httpRequest(strURL, nameValuePairs, is, result);
		try {
			json_data = new JSONObject(result);
			jArray_posts = json_data.getJSONArray(JSON_FIELDS.POSTS);
			if(jArray_posts.length()>0){
				Log.i("PARSING", "Start to parse data for posts");

				for(int i=0;i<jArray_posts.length();i++){
					post = new Post(jArray_posts.getJSONObject(i), context);
					// The post whose id matches is returned at once; null if none matches.
					if (post.id == post_id)
						return post;
				}
			}
			else{
				Log.i("PARSING", "Nothing returned");
			}
		}catch(JSONException e){
			Log.e("PARSING", "Error parsing data "+e.toString());
		}
		return null;
	}

	public static String getPostContent(Context context, Post post) {
		// The id goes in the query string even though the request is a POST without a body.
		String url = Utils.SettingsUtils.getFullArticleUrl() +
				"?post_id=" + post.id + "&fullcontent=true";

		return getUrlContent(context, url);
	}

	/**
	 * Unlike httpRequest, this returns null on any failure, and no subscription credentials are
	 * added.
	 */
	public static String getUrlContent(Context context, String url) {

		String answer = null;
		try {
			PersistentCookieStore myCookieStore = new PersistentCookieStore(BaseApplication.getInstance().getApplicationContext());

			DefaultHttpClient http_client = new DefaultHttpClient();
			http_client.setCookieStore(myCookieStore);
			HttpPost http_post = new HttpPost(url);
			HttpResponse response = http_client.execute(http_post);
			// EntityUtils decodes using the charset in the response headers, falling back to its
			// default, and does not append newlines.
			answer = EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return answer;
	}

	public static String getCommentsByPost(Context context, int post_id) {
		Log.i("log_tag", "Retrieving comments from Wordpress");
		
		// The id is appended directly, so the comments URL must already end with whatever the id
		// needs to follow.
		String strURL = Utils.SettingsUtils.getCommentsUrl() + post_id;

		String result = "";
		InputStream is = null;

		result = httpRequest(strURL, null, is, result);
		// The raw body is returned unparsed. On failure it is "".
		Log.e("INTERNET", result);
		return result;
	}

	public static List<Post> addComment(Context context, Comment comment) {
		Log.i("log_tag", "Add a comment");
		
		String strURL = Utils.SettingsUtils.getAddCommentUrl();

		String result = "";
		InputStream is = null;

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(HTTP_PARAMS.COMMENT_POST_ID, Integer.toString(comment.getPost().getId())));
		nameValuePairs.add(new BasicNameValuePair(HTTP_PARAMS.AUTHOR, comment.getAuthor().getName()));
		nameValuePairs.add(new BasicNameValuePair(HTTP_PARAMS.EMAIL, comment.getAuthor().getEmail()));
		nameValuePairs.add(new BasicNameValuePair(HTTP_PARAMS.COMMENT, comment.getContent()));

		// The comment goes through httpRequest, so subscription credentials are appended when
		// enabled. The server's reply is discarded.
		httpRequest(strURL, nameValuePairs, is, result);

		// Always null, so callers get no feedback on whether the comment was accepted.
		return null;
	}
}
