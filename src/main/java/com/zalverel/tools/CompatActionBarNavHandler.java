/*
 * Links action bar tabs and list navigation to a ViewPager: choosing either moves the pager to the
 * same position. A tab's custom view, when present, turns red on selection and transparent on
 * unselection. A custom view that is not a RelativeLayout makes the cast throw ClassCastException.
 */
package com.zalverel.tools;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.RelativeLayout;

public class CompatActionBarNavHandler implements ActionBar.TabListener, 
			ActionBar.OnNavigationListener {

		ViewPager mViewPager;

		public CompatActionBarNavHandler(ViewPager pager) {
			mViewPager = pager;
		}
		
		@Override
		public void onTabSelected(Tab pTab, FragmentTransaction pFt) {
			Log.i("pager", "onTabSelected, position = " + pTab.getPosition());
			mViewPager.setCurrentItem(pTab.getPosition());
			RelativeLayout customView = ((RelativeLayout)pTab.getCustomView());
			if(customView != null){
				customView.setBackgroundColor(Color.RED);
				pTab.setCustomView(customView);
			}
					
		}


		@Override
		public boolean onNavigationItemSelected(int pItemPosition, long pItemId) {
			mViewPager.setCurrentItem(pItemPosition);
			return true;
		}

		@Override
		public void onTabReselected(Tab pTab, FragmentTransaction pFt) {}

		@Override
		public void onTabUnselected(Tab pTab, FragmentTransaction pFt) {
			RelativeLayout customView = ((RelativeLayout)pTab.getCustomView());
			if(customView != null){
				customView.setBackgroundColor(Color.TRANSPARENT);
				pTab.setCustomView(customView);
			}
		}

}
