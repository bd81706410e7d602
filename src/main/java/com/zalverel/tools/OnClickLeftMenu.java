package com.zalverel.tools;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.widget.LinearLayout;

import com.zalverel.object.CategoryPage;

/**
 * Receives the taps on the left menu's rows, with the row's position in the menu.
 */
public interface OnClickLeftMenu {
	public void OnItemClick(CategoryPage cat_pages, Activity activity, Context context, DrawerLayout mDrawerLayout,
			ActionBar actionBar, LinearLayout layout, int position);
}
