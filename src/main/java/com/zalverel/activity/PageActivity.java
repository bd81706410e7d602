/*
 * Shows one site page in an MLWebView and, while the setting is on, its child pages as a list.
 * onCreate resolves the page either by index into the menu's top-level pages or by searching the
 * whole page tree for the id, and otherwise builds a bare Page with that id and an empty title.
 * reloadPage loads the address into the web view together with layout_error, whose retry button
 * hides it and loads again. A child row starts another PageActivity by id and address, which
 * resolves it the same way.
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
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalverel.object.CategoryPage;
import com.zalverel.object.Page;
import com.zalverel.tools.LeftMenu;
import com.zalverel.tools.MLWebView;
import com.zalverel.tools.OnClickLeftMenu;
import com.zalverel.tools.Utils;
import com.obtetec.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the site: from a menu row (EXTRA_INDEX_PAGE into the menu's pages) or by its id and
 * address (EXTRA_ID, EXTRA_URL) from a link or a push. Its content is kept for offline reading,
 * and its child pages are listed below it while the site's settings enable hierarchical pages.
 */
public class PageActivity extends BaseActivity implements OnClickLeftMenu {

	public static String EXTRA_ID = "EXTRA_ID";
	public static String EXTRA_URL = "EXTRA_URL";
	public static String EXTRA_INDEX_PAGE = "EXTRA_INDEX_PAGE";
	public static String EXTRA_IS_FROM_MENU = "EXTRA_IS_FROM_MENU";

	private LeftMenu leftMenu;
	private MLWebView webView;
	private LinearLayout layout_error;
	private Page page;
	private String url;

	/**
	 * Finds the page with that id among the pages and, depth first, their children; null when
	 * there is none.
	 */
	public static Page getPage(int id, List<Page> pages) {
		// Each page is checked before its children, depth first: with pages 1 (children 2, 3) and
		// 4, looking for 3 visits 1, 2, 3 and stops before 4. An empty list gives null.
		for (Page item : pages) {
			if (item.getId() == id) {
				return item;
			}
			Page child = getPage(id, item.list_children);
			if (child != null) {
				return child;
			}
		}
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_page);

		CategoryPage cat_pages = HomepageActivity.cat_pages_menu;
		if (getIntent().getBooleanExtra(EXTRA_IS_FROM_MENU, false)) {
			// From the menu the index counts only top-level pages; a missing extra gives the first
			// one.
			page = cat_pages.getList_pages().get(getIntent().getIntExtra(EXTRA_INDEX_PAGE, 0));
			// From the menu the address comes from the page itself; otherwise it is the one the
			// intent carries.
			url = page.getMl_link();
		} else {
			int id = getIntent().getIntExtra(EXTRA_ID, 0);
			url = getIntent().getStringExtra(EXTRA_URL);
			page = getPage(id, cat_pages.getList_pages());
			if (page == null) {
				// An id not found in the tree still gets a page object, so the title and reload
				// calls below have something to use.
				page = new Page(id, "", "");
			}
		}

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(page.getTitle());
		Utils.ActionBarUtils.setupActionBar(this);

		webView = (MLWebView) findViewById(R.id.page_webview);
		webView.setup(this);
		layout_error = (LinearLayout) findViewById(R.id.layout_error);
		findViewById(R.id.btn_retry_connection).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layout_error.setVisibility(View.GONE);
				webView.reloadPage(PageActivity.this, page, url, layout_error);
			}
		});
		// First load; the retry button repeats this same call after hiding the error layout.
		webView.reloadPage(this, page, url, layout_error);

		// Read from the settings preferences and off when the key is unset.
		if (Utils.SettingsUtils.getSettingsPreference(this).getBoolean("enable_hierarchical_pages", false)) {
			showChildren();
		}
		leftMenu = new LeftMenu(findViewById(R.id.drawer_layout), cat_pages, this, this, this);
	}

	private void showChildren() {
		final List<Page> children = page.list_children;
		List<String> titles = new ArrayList<String>();
		for (Page child : children) {
			titles.add(child.getTitle());
		}
		ListView list = (ListView) findViewById(R.id.list_children);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Page child = children.get(position);
				Intent intent = new Intent(PageActivity.this, PageActivity.class);
				// The child is opened by id and address rather than by menu index, so the new
				// screen finds it through getPage over the whole tree, at any depth.
				intent.putExtra(EXTRA_ID, child.getId());
				intent.putExtra(EXTRA_URL, child.getMl_link());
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
