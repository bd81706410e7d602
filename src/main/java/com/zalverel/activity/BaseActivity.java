/*
 * Shared activity base that registers the activity in front with the shake listener and the
 * download manager in Utils on resume, and stops shake listening on pause. On create it reads the
 * theme the manifest declares for the activity and, for the two custom themes, swaps the action
 * bar's home icon for a drawer or back icon. The dark or light variant of that icon follows the
 * action bar text setting.
 */
package com.zalverel.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalverel.tools.Utils;
import com.obtetec.android.R;

/**
 * Base class for all activities in this App
 */
public class BaseActivity extends Activity {
	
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

	/**
	 * The action bar's back icon leaves the screen the way the back key does.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			overridePendingTransition(R.anim.left_to_right, android.R.anim.fade_out);
		}
		return true;
	}

	protected void changeHomeButton(){
		
		// getThemeName returns only "CustomBack", "CustomHomeUp" or an empty string, so any other
		// theme leaves the icon unchanged.
		if (getThemeName().contains("CustomHomeUp")){
			changeHome(Utils.SettingsUtils.isActionBarTextDark(this)? R.drawable.ic_drawer_dark : R.drawable.ic_drawer);
		
		}else if (getThemeName().contains("CustomBack")){
			changeHome(Utils.SettingsUtils.isActionBarTextDark(this)? R.drawable.custom_back_dark : R.drawable.custom_back );
		}
		
	}
	
	
	private void changeHome(int resourceId){
		// From API 14 the home icon is taken as the first child of the parent of the
		// android.R.id.home view. Earlier versions look up the framework's "up" view by name, and
		// a result of 0 means no such id, so nothing changes.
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
	        // The theme comes from the manifest entry for this activity's component; if that
	        // lookup throws, the empty string is returned.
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
