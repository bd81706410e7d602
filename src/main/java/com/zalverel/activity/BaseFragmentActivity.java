/*
 * Fragment-activity counterpart of BaseActivity, with the same lifecycle hooks. While the activity
 * is in front it is handed to the shake listener and to the shared download manager, and shake
 * listening stops on pause. During creation the theme declared for the activity in the manifest
 * decides whether the action bar's home icon becomes a drawer icon, a back icon, or stays as it
 * is. The dark or light variant of the icon depends on whether the action bar text is set to dark.
 */
package com.zalverel.activity;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalverel.tools.Utils;
import com.obtetec.android.R;

/**
 * Base class for all fragment activities in this App
 */
public class BaseFragmentActivity extends FragmentActivity {

	
	@Override protected void onResume() {
	    super.onResume();
	    Utils.ShakeSensorListener.setActivity(this);
	    Utils.ShakeSensorListener.startShakeListener();
	    Utils.ZalverelDownloadManager.getDownloadManager().setCurrentActivity(this);
	}
	
	@Override protected void onPause() {
	    super.onPause();
	    Utils.ShakeSensorListener.stopShakeListener();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		changeHomeButton();
	}

	protected void changeHomeButton(){
		
		// The theme name is one of "CustomHomeUp", "CustomBack" or empty, so every other theme
		// skips both branches.
		if (getThemeName().contains("CustomHomeUp")){
			changeHome(Utils.SettingsUtils.isActionBarTextDark(this)? R.drawable.ic_drawer_dark : R.drawable.ic_drawer);
		
		}else if (getThemeName().contains("CustomBack")){
			changeHome(Utils.SettingsUtils.isActionBarTextDark(this)? R.drawable.custom_back_dark : R.drawable.custom_back );
		}
		
	}
	
	
	private void changeHome(int resourceId){
		// On API 14 and later the home icon is found as child 0 of the home view's parent. Before
		// that the framework "up" id is resolved by name, and 0 means it was not found, so the
		// icon is left alone.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		    // This one will work for Ice Cream Sandwich
			ImageView homeIcon = (ImageView) ((ViewGroup) findViewById(android.R.id.home).getParent())
		            .getChildAt(0);
		    homeIcon.setImageResource(resourceId);
		} else {
		    // This should work for older api versions
			int upId = Resources.getSystem().getIdentifier("up", "id", "android");
			if (upId > 0)
			{
				((ImageView)findViewById(upId)).setImageResource(resourceId);
			}
		}
	}
	
	public String getThemeName() {
	    try {
	        // The theme resource id is read from this component's activity info; any exception
	        // from that lookup falls through to the empty string.
	        int theme = getPackageManager().getActivityInfo(getComponentName(), 0).theme;
	        if (theme == R.style.Theme_Mobilout_CustomBack)
	        	return "CustomBack";
	        else if (theme == R.style.Theme_Mobilout_CustomHomeUp)
	        	return "CustomHomeUp";
	    } catch (Exception ignore) {
	    }

	   return "";
	}
}
