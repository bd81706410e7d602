/*
 * Runs one search for the text in EXTRA_SEARCH and lists the matching posts. onCreate titles the
 * screen with the search text and starts a background task that records the search and fetches the
 * posts; onPostExecute hands them to showPosts, which either shows a message or fills the list. A
 * tapped post goes to ArticleActivity through the static mCurrentArticle, marked by
 * ACTIVITY_SEARCH.
 */
package com.zalverel.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalverel.adapter.ArticlesAdapter;
import com.zalverel.object.CategoryPage;
import com.zalverel.object.Post;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.EventsTracker;
import com.zalverel.tools.LeftMenu;
import com.zalverel.tools.OnClickLeftMenu;
import com.zalverel.tools.Utils;
import com.obtetec.android.R;

import java.util.List;

/**
 * The posts of the site that match the words of EXTRA_SEARCH, in the homepage's rows; a row
 * opens the article.
 */
public class SearchActivity extends BaseActivity implements OnClickLeftMenu {

	public static String EXTRA_SEARCH = "EXTRA_SEARCH";
	/**
	 * Set just before ArticleActivity starts, which reads it when EXTRA_ACT is ACTIVITY_SEARCH.
	 */
	public static Post mCurrentArticle;

	private LeftMenu leftMenu;
	private ListView listView;
	private TextView txt_message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		listView = (ListView) findViewById(R.id.list);
		txt_message = (TextView) findViewById(R.id.txt_message);

		final String search = getIntent().getStringExtra(EXTRA_SEARCH);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(search);
		Utils.ActionBarUtils.setupActionBar(this);
		leftMenu = new LeftMenu(findViewById(R.id.drawer_layout), HomepageActivity.cat_pages_menu, this, this, this);

		new AsyncTask<Void, Void, List<Post>>() {
			@Override
			protected List<Post> doInBackground(Void... params) {
				// The search is recorded before the fetch, so it is counted even when the fetch
				// fails.
				EventsTracker.getTracker().trackSearch(search);
				// Fetched in doInBackground, off the main thread; the result reaches the views
				// only in onPostExecute.
				return CommonFunctions.getPostsBySearch(getApplicationContext(), search);
			}

			@Override
			protected void onPostExecute(List<Post> posts) {
				showPosts(posts);
			}
		}.execute();
	}

	private void showPosts(final List<Post> posts) {
		if (posts == null || posts.isEmpty()) {
			// Null and empty lead to different messages, error_internet and search_no_results, so
			// the reader can tell a failed fetch from a search that matched nothing.
			txt_message.setText(posts == null ? R.string.error_internet : R.string.search_no_results);
			txt_message.setVisibility(View.VISIBLE);
			// Returning here leaves the list without an adapter, so only the message shows.
			return;
		}
		listView.setAdapter(new ArticlesAdapter(this, posts));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// posts is the same list the adapter shows, so the row position indexes it
				// directly.
				mCurrentArticle = posts.get(position);
				Intent intent = new Intent(SearchActivity.this, ArticleActivity.class);
				intent.putExtra(ArticleActivity.EXTRA_ACT, ArticleActivity.ACTIVITY_SEARCH);
				startActivity(intent);
				overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);
			}
		});
	}

	@Override
	public void OnItemClick(CategoryPage cat_pages, Activity activity, Context context, DrawerLayout mDrawerLayout,
			ActionBar actionBar, LinearLayout layout, int position) {
		leftMenu.launchPageOrTabs(position, false, 0, leftMenu);
	}
}
