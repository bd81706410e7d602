/*
 * Lists the posts the reader has starred and opens one in ArticleActivity on a tap. The list and
 * its click listener are both rebuilt in onResume, so they always refer to the same list. The
 * tapped post is handed over in the static mCurrentArticle, and EXTRA_ACT tells ArticleActivity to
 * look there. Taps in the left menu are passed on to LeftMenu.launchPageOrTabs.
 */
package com.zalverel.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.zalverel.tools.LeftMenu;
import com.zalverel.tools.OnClickLeftMenu;
import com.zalverel.tools.Utils;
import com.obtetec.android.R;

import java.util.List;

/**
 * The reader's starred posts, newest first; read again each time the screen comes back, so a post
 * unstarred in the article is gone from the list.
 */
public class FavoritesActivity extends BaseActivity implements OnClickLeftMenu {

	/**
	 * Set just before ArticleActivity starts; ArticleActivity is told to read it by
	 * ACTIVITY_FAVORITES in EXTRA_ACT.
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

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.page_title_favorites);
		Utils.ActionBarUtils.setupActionBar(this);
		leftMenu = new LeftMenu(findViewById(R.id.drawer_layout), HomepageActivity.cat_pages_menu, this, this, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		final List<Post> posts = CommonFunctions.getFavorites(getApplicationContext());
		// A null list and an empty one both show favorites_none; this screen has no separate error
		// message.
		boolean none = posts == null || posts.isEmpty();
		txt_message.setText(R.string.favorites_none);
		txt_message.setVisibility(none ? View.VISIBLE : View.GONE);
		// With no favorites the adapter is set to null, so rows from an earlier visit do not
		// remain after the last post is unstarred.
		listView.setAdapter(none ? null : new ArticlesAdapter(this, posts));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// posts is the list read in this onResume, the same one the adapter shows, so the
				// row position indexes it directly.
				mCurrentArticle = posts.get(position);
				Intent intent = new Intent(FavoritesActivity.this, ArticleActivity.class);
				intent.putExtra(ArticleActivity.EXTRA_ACT, ArticleActivity.ACTIVITY_FAVORITES);
				startActivity(intent);
				overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);
			}
		});
	}

	@Override
	public void OnItemClick(CategoryPage cat_pages, Activity activity, Context context, DrawerLayout mDrawerLayout,
			ActionBar actionBar, LinearLayout layout, int position) {
		leftMenu.launchPageOrTabs(position, true, 0, leftMenu);
	}
}
