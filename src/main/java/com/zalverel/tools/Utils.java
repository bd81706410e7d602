/*
 * Static helpers for an Android client that reads a remote site's plugin endpoints. They cover app
 * settings and cache timestamps kept in one private SharedPreferences file, building the endpoint
 * URLs, saving and sharing images, action bar styling, and a shake-triggered dialog for switching
 * the site URL. Changing the site URL, by shake or by dialog, runs through
 * cleanCacheAndRestartApp, which clears local data, schedules a relaunch and kills the process.
 * The shake listener and download manager are lazily created single instances that need a current
 * Activity set before they can show any UI.
 */
package com.zalverel.tools;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.widget.EditText;
import android.widget.Toast;

import com.zalverel.application.BaseApplication;
import com.zalverel.object.Post;
import com.zalverel.sqlite.ZalverelDB;
import com.obtetec.android.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Utils {
	
	/**
	 * Set once a restart has been scheduled, so later calls to cleanCacheAndRestartApp and later
	 * shakes do nothing while the process waits to be killed.
	 */
	public static boolean restartedRegistered = false;	

	public static String getFileName(String url) {
		return url.substring(url.lastIndexOf('/') + 1, url.length());
	}
	
	/**
	 * Copies the image at url into the public Pictures directory under its last path segment and
	 * returns that file name, or null on failure. shareFeatureImage rebuilds the same path from
	 * the returned name, so both must keep using Pictures plus this name.
	 */
	public static String saveToGallery(Context ctx, String url) {
		File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);    	
    	String filename = url.substring(url.lastIndexOf('/') + 1, url.length());    	
    	File file = new File(path, filename);    	
		
		InputStream is = null;
		OutputStream os = null;
		try {
			// Uses the image loader's disk cache copy when there is one, so an image already shown
			// is not downloaded again.
			File f = ImageLoader.getInstance().getDiskCache().get(url);
			if(f!=null && f.exists()) {
				is = new FileInputStream(f);
			} else {
				is = new BaseImageDownloader(ctx).getStream(url, null);
			}	
			// A downloader may hand back no stream; returning before the output file is opened
			// leaves no empty file behind.
			if(is==null)
				return null;
			os = new FileOutputStream(file);	
			IoUtils.copyStream(is, os, null);
			return filename;
		} catch (IOException e) {
			L.e(e);
			return null;
		} finally {
			// Each stream is closed in its own try, so a failure closing the output stream does
			// not stop the input stream from being closed.
			try {
				if(os!=null)
					os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if(is!=null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Schedules a full reset 2000 ms later: the local database is cleared, two cache timestamps
	 * are reset, a relaunch alarm is set 2000 ms ahead, the home screen is brought up and the
	 * process is killed. Handler() binds to the calling thread's Looper, so this must be called
	 * from a thread that has one, such as the UI thread.
	 */
	public static void cleanCacheAndRestartApp( final Activity currentActivity )
	{
		if ( restartedRegistered == false && currentActivity != null )
		{
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
			    public void run() {
			    	ZalverelDB.getInstance(BaseApplication.getInstance()).clearDB();
			    	// Writing 0 makes isCacheAliveCall report these caches as expired on the next
			    	// launch, which forces settings and the left menu to be fetched again.
			    	CacheUtils.closeCache("settings_update_time");
			    	CacheUtils.closeCache("leftmenu_update");
			    	
			    	PackageManager pm = BaseApplication.getInstance().getPackageManager();
			    	// The launcher intent is built before the process dies, and the alarm fires it
			    	// after the kill to bring the app back.
			    	Intent mStartActivity = pm.getLaunchIntentForPackage(BaseApplication.getInstance().getPackageName());
			    	mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			    	
			    	int mPendingIntentId = 223344;
			    	// FLAG_CANCEL_CURRENT replaces any pending intent already registered under the
			    	// same request code, so repeated restarts do not pile up.
			    	PendingIntent mPendingIntent = PendingIntent.getActivity(BaseApplication.getInstance(), mPendingIntentId,    mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
			    	AlarmManager mgr = (AlarmManager)BaseApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
			    	mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, mPendingIntent);
			    	
			    	if ( currentActivity != null )
			    	{
			    		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
			    		homeIntent.addCategory( Intent.CATEGORY_HOME );
			    		homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			    		currentActivity.startActivity(homeIntent);
			    		currentActivity.finish();
			    	}
			        
			    	// Killing the process drops all static state, including this class's single
			    	// instances and restartedRegistered.
			    	android.os.Process.killProcess(android.os.Process.myPid());
			    }
			}, 2000);
			
			// Set right after posting, not inside the runnable, so a second call within the 2000
			// ms delay is ignored.
			restartedRegistered = true;
		}	
	}
	
		
	public static class CacheUtils
	{
		/**
		 * Tells whether the timestamp stored under strCacheId is fresh. A timeout of -1 means the
		 * cache never expires once stamped, so any nonzero timestamp counts. Otherwise the age in
		 * ms must be below hours times 3,600,000; 1.5 hours gives 5,400,000 ms. A key never
		 * stamped or reset by closeCache reads as 0, which makes the age the whole epoch time and
		 * so reports expired.
		 */
		public static boolean isCacheAliveCall( String strCacheId, float hoursTimeOut )
		{
			boolean bRet = false;
			
			long iCurrentMillis = Calendar.getInstance().getTimeInMillis();
			
			SharedPreferences settings = SettingsUtils.getSettingsPreference( BaseApplication.getInstance() );
			long lastTimeMillis = settings.getLong( strCacheId, 0 );
			
			if ( hoursTimeOut == -1 )
			{
				if ( lastTimeMillis != 0 )
				{
					bRet = true;
				}
			}
			else
			{
				if ( iCurrentMillis - lastTimeMillis < hoursTimeOut * 60 * 60 * 1000 )
				{
					bRet = true;
				}
			}
			
			return bRet;
		}
		
		/**
		 * Stamps strCacheId with the current time in ms, which starts a new isCacheAliveCall
		 * window. commit writes synchronously.
		 */
		public static void refreshCacheTimer( String strCacheId )
		{
			long iCurrentMillis = Calendar.getInstance().getTimeInMillis();
			
			SharedPreferences settings = SettingsUtils.getSettingsPreference( BaseApplication.getInstance() );
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong( strCacheId, iCurrentMillis );
			editor.commit();
		}
		
		/**
		 * Stores 0, the same value an absent key reads as, so the cache counts as expired for
		 * every timeout, including -1.
		 */
		public static void closeCache( String strCacheId )
		{
			SharedPreferences settings = SettingsUtils.getSettingsPreference( BaseApplication.getInstance() );
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong( strCacheId, 0 );
			editor.commit();
		}
	}
	
	public static class SettingsUtils
	{
		/**
		 * Every setting in this class lives in this one private preferences file; some methods
		 * below open it by name directly rather than through here.
		 */
		public static SharedPreferences getSettingsPreference( Context ctx  )
		{
			SharedPreferences settings = ( ctx ).getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE );
			return settings;
		}
		
		/**
		 * Tabs show only when the user preference (default true) and the build resource flag are
		 * both true.
		 */
		public static boolean willUseAndroidTab( Context ctx )
		{
			boolean bRet = true;
			
			SharedPreferences settings = SettingsUtils.getSettingsPreference( ctx );			
			bRet = settings.getBoolean( "show-android-cat-tabs", true );
			
			bRet = bRet && (ctx).getResources().getBoolean(R.bool.config_show_tabs);				
						
			return bRet;
		}
	
		/**
		 * Demo mode needs the build resource to allow it and a nonempty root_url stored by the
		 * shake dialog; an empty string means no override.
		 */
		public static boolean isInDemoMode()
		{
			boolean bRet = false;
			
			if ( BaseApplication.getInstance().getResources().getBoolean(R.bool.demo_mode_allow) )
			{
				SharedPreferences settings = SettingsUtils.getSettingsPreference( BaseApplication.getInstance() );		
				String strRootUrl = settings.getString("root_url", "");
				if ( strRootUrl.length() > 0 )
				{
					bRet = true;
				}
			}
			
			return bRet;
		}
		
		public static boolean willDetectInternalLink()
		{
			boolean bRet = false;
			
			bRet = BaseApplication.getInstance().getResources().getBoolean(R.bool.detect_internal_link);
			
			return bRet;
		}
	
		/**
		 * The build resource URL applies unless demo mode is allowed and a nonempty override is
		 * stored. The other URL getters below are built on this, so an override reroutes every
		 * endpoint.
		 */
		public static String getRootUrl() 
		{
		    String home_site = BaseApplication.getInstance().getString(R.string.root_url);
			
			if ( BaseApplication.getInstance().getResources().getBoolean(R.bool.demo_mode_allow) )
			{
				SharedPreferences settings = SettingsUtils.getSettingsPreference( BaseApplication.getInstance() );		
				String strRootUrl = settings.getString("root_url", "");
				if ( strRootUrl.length() > 0 )
				{
					home_site = strRootUrl;
				}
			}
			
		    return home_site;
		}
		
		public static String getPluginsUrl() 
		{
			// Every plugin endpoint below is the root URL plus this plugin folder plus a script
			// name.
			return getRootUrl() + "/wp-content/plugins/zalverel-mobile-app-plugin";
		}
		
		public static String getPostsUrl() 
		{
			return getPluginsUrl() + "/posts.php";
		}
		
		public static String getFullArticleUrl() 
		{
			return getPluginsUrl() + "/post/post.php";
		}
		
		public static String getCategoriesUrl() 
		{
			return getPluginsUrl() + "/get_categories.php";
		}
		
		public static String getCommentsUrl() 
		{
			// Ends with "post_id=" so the caller appends the post id.
			return getPluginsUrl() + "/comments.php?post_id=";
		}
		
		public static String getPageUrl() {
			// Ends with "page_ID=" so the caller appends the page id.
			return getPluginsUrl() + "/get_page.php?page_ID=";
		}
		
			
		public static String getConfigUrl() 
		{
			return getPluginsUrl() + "/config.php";
		}
	
		public static String getAddCommentUrl() 
		{
			// Built on the site root, not the plugin folder.
			return getRootUrl() + "/wp-comments-post.php";
		}

		/**
		 * A positive stored home_page_type means a static home page; the default 0 and negative
		 * values mean none.
		 */
		public static boolean hasStaticHome() {
			SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE);
			int home_page_type = sp.getInt("home_page_type", 0);		
			boolean hasStaticHome = home_page_type > 0 ? true : false;
			return hasStaticHome;
		}
		
		/** Check if the article list should be shown as an item of the main menu.
		 */
		public static boolean hasArticleListMenu() {
			SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE);
			int home_page_type = sp.getInt("home_page_type", 0);
			// Type 0 means the article list is the home, so it always gets a menu item.
			if(home_page_type==0) {
				return true;
			}
			// A negative type gives false here, so the method returns false whatever the menu flag
			// says.
			boolean hasStaticHome = home_page_type > 0 ? true : false;
			boolean showArticleListMenu = sp.getBoolean("show_article_list_menu_item", false);
			return (hasStaticHome && showArticleListMenu);
		}
		
		/**
		 * True only when the stored platform is exactly one of the three identifiers below; empty
		 * or unknown values give false.
		 */
		public static boolean isRemoteAdsSet() {
			String bannerPlatform = SettingsUtils.getSettingsPreference( BaseApplication.getInstance() ).getString("advertising_platform", "");
			if(		 bannerPlatform.equals("mopub")
				||   bannerPlatform.equals("gdfp")
				||   bannerPlatform.equals("admob"))
				return true;
			else
				return false;
		}
		
		public static boolean isBottomAds() {
			boolean bRet = false;
			SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE);

			String strBannerPosition = sp.getString("android_banner_position", "");
			// Without a remote ad platform or a stored position, the build resource decides.
			// Otherwise only the exact value "bottom" gives true, so any other stored value means
			// top.
			if(!isRemoteAdsSet() || strBannerPosition == null || strBannerPosition.length() == 0)
				bRet = BaseApplication.getInstance().getResources().getBoolean(R.bool.bottom_ads);
			else
				bRet = strBannerPosition.equals("bottom") ? true : false; 
				
			return bRet;
		}
		
		public static boolean isActionBarTextDark(Context context)
		{
			SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE);
			String strColor = sp.getString("navigation_bar_text", "");
			// An empty or unparsable stored color falls back to white, which counts as light.
			int color = Utils.safeParseColor( strColor, Color.WHITE );

			int red = Color.red(color);
			int green = Color.green(color);
			int blue = Color.blue(color);

			// Perceived brightness of the text color
			float intensity = (float) (red * 299 + green * 587 + blue * 114) / 1000;
			// White gives (255*299+255*587+255*114)/1000 = 255, light; #777777 gives 119, below
			// 125, so dark. The threshold is strict, so 125 counts as light.
			return intensity < 125;
		}
	}
	
	/**
	 * Returns iDefault instead of throwing when parseColor fails on a null, empty or unrecognized
	 * string; the exception is only printed.
	 */
	public static int safeParseColor( String strColor, int iDefault )
	{
		int iRet = iDefault;
		
		try 
		{
			iRet = Color.parseColor( strColor );
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return iRet;
	}
	
	/**
	 * Detects a shake from accelerometer readings and, in demo-allowed builds, turns it into
	 * clearing the root URL override or prompting for one. One shared instance is created by
	 * startShakeListener; setActivity must be called so dialogs and toasts have a window to attach
	 * to.
	 */
	public static class ShakeSensorListener
	{
		public interface onShakeListener
		{
			public void onShaked();
		}
		
		private SensorManager mSensorManager;
		
		float mAccel; // acceleration apart from gravity
		float mAccelCurrent; // current acceleration including gravity
		float mAccelLast; // last acceleration including gravity
		
		Activity mActivity;
		AlertDialog mDialog = null;
		
		/**
		 * Shared instance across activities; setActivity and stopShakeListener are no-ops until
		 * startShakeListener has created it.
		 */
		static ShakeSensorListener gShakeListener = null;
		/**
		 * Guards startListen so the sensor listener is registered at most once until stopListen.
		 */
		boolean bRegistered = false;
		
		/**
		 * Time of the last reported shake, used to space out onShaked calls.
		 */
		long lastAccelTime = 0;
		
		/**
		 * Cleared by stopListen so a sensor event already queued after stopping reports nothing.
		 */
		onShakeListener mListener = null;
		
		public static ShakeSensorListener getShakeListener()
		{
			return gShakeListener;
		}
		
		public static void setActivity(Activity act)
		{
			if ( gShakeListener != null )
			{
				gShakeListener.setLocalActivity(act);
			}
		}
		
		public static void stopShakeListener()
		{
			if ( gShakeListener != null )
			{
				gShakeListener.stopListen();
			}
		}

		/**
		 * Returns null, without creating or starting anything, when the build does not allow demo
		 * mode. Otherwise it reuses the shared instance and starts listening; if already
		 * registered, the new callback is ignored and the first one stays in place.
		 */
		public static ShakeSensorListener startShakeListener() 
		{
			
			if ( !BaseApplication.getInstance().getResources().getBoolean(R.bool.demo_mode_allow) )
			{
				return null;
			}
			
			if ( gShakeListener == null )
			{
				gShakeListener = new ShakeSensorListener();
			}
			
			gShakeListener.startListen(new onShakeListener() {
				
				@Override
				public void onShaked() {
					
					// Once a restart is scheduled, further shakes are ignored until the process
					// dies.
					if ( restartedRegistered == false )
					{
						SharedPreferences settings = SettingsUtils.getSettingsPreference( BaseApplication.getInstance() );
						String strPreviousUrl = settings.getString("root_url", "");
						// A stored override means demo mode is on, so a shake turns it off: clear
						// the URL, tell the user, restart so the built-in site is loaded again.
						if ( strPreviousUrl.length() > 0 )
						{
							SharedPreferences.Editor editor = settings.edit();
							editor.putString("root_url", "");
							editor.commit();
							
							if ( gShakeListener.mActivity != null )
							{
								Toast.makeText( gShakeListener.mActivity, R.string.demo_mode_disabled, Toast.LENGTH_LONG).show();
							}
							
							cleanCacheAndRestartApp(gShakeListener.mActivity);
						}
						else
						{
							// No override yet, so the user is asked for a site URL.
							gShakeListener.showDialog();
						}
					}
				}
			});
			
			return gShakeListener;
		}
		
		/**
		 * Opens the site URL prompt unless one is already showing or no Activity is set; the field
		 * starts with the current override. A URL is stored only after the plugin check succeeds,
		 * and storing it triggers a restart.
		 */
		public void showDialog() 
		{
			if ( ( mDialog == null || mDialog.isShowing() == false ) && mActivity != null )
			{
				final EditText input = new EditText( mActivity );
				final SharedPreferences settings = SettingsUtils.getSettingsPreference( BaseApplication.getInstance() );
				input.setText( settings.getString("root_url", "") );
				
				mDialog = new AlertDialog.Builder(mActivity)
			    .setTitle(R.string.demo_mode)
			    .setMessage(R.string.demo_mode_inst)
			    .setView(input)
			    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
			        	Editable editable = input.getText();
			        	if ( editable.toString().length() == 0 )
			        	{
							Toast.makeText( BaseApplication.getInstance(), R.string.demo_mode_wrong_url, Toast.LENGTH_SHORT).show();
			        	}
			        	else
			        	{
			        		String strRootUrl = editable.toString();
			        		if ( strRootUrl.startsWith("http://") == false && strRootUrl.startsWith("https://") == false )	{ strRootUrl = "http://" + strRootUrl; }
			        		final String strSiteUrl = strRootUrl;
			        		
			        		// Same plugin folder as getPluginsUrl, but built from the typed URL,
			        		// because the stored root is not changed until the check passes.
			        		final String strTestPluginUrl = strRootUrl + "/wp-content/plugins/zalverel-mobile-app-plugin" + "/version.php";
			        		// The plugin's version page must answer before the URL is stored; a
			        		// null content type means the plugin was not found and nothing
			        		// changes. It is asked for off the UI thread, and answered on it.
			        		new AsyncTask<Void, Void, String>() {
			        			@Override
			        			protected String doInBackground(Void... params) {
			        				return WordpressRequests.getContentType( strTestPluginUrl );
			        			}

			        			@Override
			        			protected void onPostExecute(String strContent) {
					        		if ( strContent == null )
									{
					        			Toast.makeText( BaseApplication.getInstance(), R.string.demo_mode_no_plugin, Toast.LENGTH_SHORT).show();
									}
					        		else
					        		{
					        			SharedPreferences.Editor editor = settings.edit();
					        			editor.putString("root_url", strSiteUrl);
					        			editor.commit();
					        			Toast.makeText( BaseApplication.getInstance(), R.string.demo_mode_enabled, Toast.LENGTH_LONG).show();
					        			
					        			// Restart so every endpoint and cached value is reloaded
					        			// from the new site.
					        			cleanCacheAndRestartApp(mActivity);
					        		}
			        			}
			        		}.execute();
			        	}
			        }
			    })
			    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
			            // Do nothing.
			        }
			    }).show();
			}
				
		}
		
		public void setLocalActivity(Activity act)
		{
			mActivity = act;
		}
		
		/**
		 * Registers for accelerometer events at game rate. registerListener returns false when the
		 * sensor cannot be used, in which case nothing is stored and bRegistered stays false, so a
		 * later call retries.
		 */
		public void startListen( onShakeListener listener )
		{
			if ( bRegistered == false )
			{
				if (mSensorManager.registerListener(mSensorListener, 
			    		mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
			            SensorManager.SENSOR_DELAY_GAME) )
			    {
			        mAccel = 0.00f;
			        // Starting both readings at standard gravity makes the first delta close to
			        // zero for a phone at rest, so registration itself does not read as a shake.
			        mAccelCurrent = SensorManager.GRAVITY_EARTH;
			        mAccelLast = SensorManager.GRAVITY_EARTH;
			        
			        mListener = listener;
			        
			        bRegistered = true;
			    }
			}
		}
		
		public void stopListen()
		{
			mListener = null;
			mSensorManager.unregisterListener( mSensorListener );
			bRegistered = false;
		}

		public ShakeSensorListener() 
		{
			super();
			
			// Taken from the application context, so the instance does not hold on to any Activity
			// through its sensor manager.
			mSensorManager = ( SensorManager ) BaseApplication.getInstance().getSystemService(Context.SENSOR_SERVICE);
			mDialog = null;
		}
		
		private final SensorEventListener mSensorListener = new SensorEventListener() {

		    public void onSensorChanged(SensorEvent se) {
		        float x = se.values[0];
		        float y = se.values[1];
		        float z = se.values[2];
		        
		        mAccelLast = mAccelCurrent;
		        
		        // Magnitude of the acceleration vector; at rest it is about 9.81, since gravity is
		        // included.
		        mAccelCurrent = (float) Math.sqrt(x*x + y*y + z*z);
		        // The delta between consecutive magnitudes cancels the steady gravity part,
		        // leaving only changes.
		        float delta = mAccelCurrent - mAccelLast;
		        // Each event keeps 90 percent of the previous value and adds the new delta, so a
		        // still phone decays toward 0; a value of 20 falls to 18 then 16.2 with no new
		        // motion.
		        mAccel = mAccel * 0.9f + delta; // perform low-cut filter
		        
		        // Only a filtered change above 15 m/s² in either direction counts as a shake.
		        if ( Math.abs(mAccel) > 15 )
		        {
		        	long lCurrentTime = System.currentTimeMillis();
		        	// A shake is reported only if at least 5 ms have passed since the last
		        	// reported one.
		        	if ( lCurrentTime - lastAccelTime >= 5 )
		        	{
		        		if ( mListener != null )
		        		{
		        			mListener.onShaked();
		        		}
		        		
		        		lastAccelTime = lCurrentTime;
		        	}
		        }
		    }

		    public void onAccuracyChanged(Sensor sensor, int accuracy) {
		    }

		};
		
	}
	
	/**
	 * Queues image downloads with the system DownloadManager and shows a toast when each finishes.
	 * One instance is created lazily; setCurrentActivity must be called before a download
	 * completes, because the receiver shows its toasts through that Activity.
	 */
	public static class ZalverelDownloadManager
	{
		static ZalverelDownloadManager g_instance = null;
		Activity mCurrentActivity;
		
		DownloadManager downloadManager;
		
		public static ZalverelDownloadManager getDownloadManager()
		{
			if ( g_instance == null )
			{
				g_instance = new ZalverelDownloadManager();
			}
			
			return g_instance;
		}
		
		public void startDownloadManager()
		{
			// Registers the completion receiver on the application context, so it stays registered
			// across Activity changes until releaseDownloadManager.
			downloadManager = ( DownloadManager ) BaseApplication.getInstance().getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
			BaseApplication.getInstance().getApplicationContext().registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		}
		
		public void releaseDownloadManager()
		{
			// Must follow a startDownloadManager call; the downloadManager field is nulled so the
			// next downloadImage registers again.
			BaseApplication.getInstance().getApplicationContext().unregisterReceiver(downloadReceiver);
			downloadManager = null;
		}
		
		private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

		    @Override
		    public void onReceive(Context context, Intent intent) {
		    	 // look up the status of the completed download
		        DownloadManager.Query query = new DownloadManager.Query();
		        // The completed download's id selects its row; if the extra is missing the id is 0
		        // and the cursor finds no row.
		        long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
		        query.setFilterById( referenceId );
		        Cursor c = downloadManager.query(query);
		        if (c.moveToFirst()) {
		          int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
		          int status = c.getInt(columnIndex);
		          // Only success and failure produce a toast; other statuses are ignored.
		          if (status == DownloadManager.STATUS_SUCCESSFUL) 
		          {
		        	  Toast.makeText(mCurrentActivity, mCurrentActivity.getString(R.string.downloaded_simple), Toast.LENGTH_LONG).show();
		          }
		          else if (status == DownloadManager.STATUS_FAILED) 
		          {
		        	  Toast.makeText(mCurrentActivity, mCurrentActivity.getString(R.string.not_downloaded), Toast.LENGTH_LONG).show();
		          }
		        }
		        c.close();
		    }
		};
		
		
		public void setCurrentActivity( Activity act )
		{
			mCurrentActivity = act;
		}
		
		/**
		 * Starts the manager on first use, then queues the URL into the public Downloads directory
		 * under its last path segment. The notification stays visible during and after the
		 * download, and allowScanningByMediaScanner makes the finished file visible to the media
		 * scanner.
		 */
		public void downloadImage( String strUrl )
		{
			if( downloadManager == null)
			{
				startDownloadManager();
			}
			
			Uri Download_Uri = Uri.parse( strUrl );
			DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
			
			request.allowScanningByMediaScanner();
			request.setNotificationVisibility( DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED );
			
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, Download_Uri.getLastPathSegment() );
			
			downloadManager.enqueue(request);
		}
	
	}
	
	public static class ActionBarUtils
	{
		/**
		 * Applies the stored navigation bar settings to the Activity's action bar; each setting is
		 * skipped when its stored value is empty.
		 */
		public static void setupActionBar(Activity act)
		{
			ActionBar actionBar = act.getActionBar();
			
			SharedPreferences settings = SettingsUtils.getSettingsPreference( act );
			
			String navigation_bar_background = settings.getString("navigation_bar_background", "");
			if ( navigation_bar_background.length() != 0 )
			{
				// A stored color that does not parse gives a black background.
				actionBar.setBackgroundDrawable( new ColorDrawable( Utils.safeParseColor(navigation_bar_background, Color.BLACK) ) );
			}
			
			String navigation_bar_text = settings.getString("navigation_bar_text", "");
			if ( navigation_bar_text.length() != 0 )
			{
				String strTitle = "";
				if ( actionBar.getTitle() != null )
				{
					strTitle = actionBar.getTitle().toString();
				}
				
				// The raw stored string goes into the font tag's color attribute and the current
				// title is wrapped in it; this runs again on each call with the title read back
				// from the bar.
				actionBar.setTitle( Html.fromHtml("<font color=\"" + navigation_bar_text + "\">" + strTitle + "</font>") );
			}

			String strLogoPath = settings.getString("navigation_bar_logo", "");
			if ( strLogoPath.length() > 0 )
			{
				DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
				// loadImageSync blocks the calling thread until the logo is loaded or loading
				// fails. Both caches are on, so calls after the first are served from memory or
				// disk.
				Bitmap bmp = ImageLoader.getInstance().loadImageSync(strLogoPath, options);	
				if (bmp != null) {
					BitmapDrawable bd = new BitmapDrawable(act.getResources(), bmp);
					actionBar.setIcon(bd);
					actionBar.setLogo(bd);
				}
			}
		}
	}
	
	public static class ShareUtils
	{
		/**
		 * Package names of the apps that handle a plain web link, built on the first call and
		 * reused for the rest of the process.
		 */
		private static ArrayList<String> glistBrowsers = null;	
		
		public static List<String> getWebBrowserList( Activity act )
		{
			if ( glistBrowsers == null )
			{
				List<String> listPns = new ArrayList<String>();
				
				// Any fixed http URL works here; it only makes the system list the apps that open
				// web pages.
				Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com"));
				PackageManager pm = act.getPackageManager();
				List<ResolveInfo> resInfo = pm.queryIntentActivities(viewIntent, 0);
				
		        for (int i = 0; i < resInfo.size(); i++) {
		            ResolveInfo ri = resInfo.get(i);
		            String pN = ri.activityInfo.packageName;
		            
		            listPns.add( pN );
		        }
		        
				glistBrowsers = ( ArrayList<String> ) listPns;
				return glistBrowsers;
			}
			
			return glistBrowsers;
		}
		
		/**
		 * Lists the packages that can view strUrl, excluding web browsers, so the caller can tell
		 * if a dedicated app handles the link. Returns null, not an empty list, when only browsers
		 * or nothing at all can open it.
		 */
		public static List<String> isUrlOpenableWithExternalApp( Activity act, String strUrl )
		{
			List<String> listPns = new ArrayList<String>();;
			
			Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse( strUrl ));
			PackageManager pm = act.getPackageManager();
			List<ResolveInfo> resInfo = pm.queryIntentActivities(viewIntent, 0);
			
	        for (int i = 0; i < resInfo.size(); i++) {
	            ResolveInfo ri = resInfo.get(i);
	            String pN = ri.activityInfo.packageName;
	            
	            boolean bIsBrowser = false;
	            List<String> listBrowsers = getWebBrowserList( act );
	            for ( int k = 0; k < listBrowsers.size(); k++ )
	            {
	            	String strBrowser = listBrowsers.get(k);
	            	if ( strBrowser.equals( pN ) )
	            	{
	            		bIsBrowser = true;
	            		break;
	            	}
	            }
	            
	            if ( bIsBrowser == false )
	            {
		            listPns.add(pN);
	            }
	        }
	        
	        if ( listPns.size() == 0 )
	        {
	        	listPns = null;
	        }
	        
			return listPns;
		}
		
		/**
		 * Shares the first image's big thumbnail when one exists and the build allows image
		 * sharing; otherwise it shares title and link as text. Only the first image is looked at.
		 */
		public static void sharePost(Activity activity, Post post) // Post is needed because it shares media from the post.
		{
			String urlImage = null;
			if(post != null && post.getMedias().list_images.size() > 0 && post.getMedias().list_images.get(0).getBig_thumb_url()!=null)
				urlImage = post.getMedias().list_images.get(0).getBig_thumb_url();
	    	 
			if(urlImage != null && BaseApplication.getInstance().getResources().getBoolean(R.bool.share_image))
	    	{
	    		Utils.ShareUtils.shareFeatureImage(activity, urlImage, post.title, post.getURL());
	    	}
	    	else
	    	{
	    		Utils.ShareUtils.sharePostTitleUrl(activity, post);
	    	}
		}
		
		/**
		 * Both branches send "title:" plus a line break plus the URL as text, with the URL also in
		 * an "EXTRA_URL" extra. With limited sharing, the chooser offers only a mail target plus
		 * apps whose package names match a fixed set of fragments; otherwise every text share
		 * target is offered.
		 */
		public static void sharePostTitleUrl( Activity act, Post post )
		{
    		if ( BaseApplication.getInstance().getResources().getBoolean(R.bool.limited_sharing)  )
    		{
    			final String strArticleLink = post.title + ":" + "\n" + post.getURL();
    			act.getResources();
    			
    	        Intent emailIntent = new Intent();
    	        emailIntent.setAction(Intent.ACTION_SEND);
    	        emailIntent.putExtra(Intent.EXTRA_TEXT, strArticleLink    );
    	        emailIntent.putExtra("EXTRA_URL", post.getURL() );

    	        // The message/rfc822 type limits the chooser's own list to mail handlers; the
    	        // other allowed apps are added as initial intents below.
    	        emailIntent.setType("message/rfc822");
    	        
    	        
    	        PackageManager pm = act.getPackageManager();
    	        Intent sendIntent = new Intent(Intent.ACTION_SEND);        
    	        sendIntent.setType("text/plain");

    	        Intent openInChooser = Intent.createChooser(emailIntent, "Share Via" );

    	        // The text/plain send query finds every text share target, which the loop then
    	        // filters by package name.
    	        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
    	        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();        
	        
	        for (int i = 0; i < resInfo.size(); i++) {
	            // Extract the label, append it, and repackage it in a LabeledIntent
	            ResolveInfo ri = resInfo.get(i);
	            String packageName = ri.activityInfo.packageName;
	            // A package whose name contains "android.email" pins the mail intent to it; if
	            // several match, the last one wins.
	            if(packageName.contains("android.email")) {
	                emailIntent.setPackage(packageName);
	            } else if(packageName.contains("twitter") || packageName.contains("tweetcaster") || packageName.contains("twidroid") || packageName.contains("facebook") || packageName.contains("whatsapp") || packageName.contains("android.gm")) {
	                Intent intent = new Intent();
	                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
	                intent.setAction(Intent.ACTION_SEND);
	            
	                intent.putExtra(Intent.EXTRA_TEXT, strArticleLink);
	                intent.putExtra("EXTRA_URL", post.getURL() );
	                intent.setType("text/plain");
	                // An explicit component plus the app's own label and icon lets each allowed
	                // app appear in the chooser next to the mail target.
	                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
	            }
	        }
        
	        LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);
	        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
	        act.startActivity(openInChooser); 
    			
    		}    		
    		else
    		{
    			final String strArticleLink = post.title + ":" + "\n" + post.getURL();
    			Intent share = new Intent();
    			share.setAction(Intent.ACTION_SEND);
    			share.putExtra(Intent.EXTRA_TEXT, strArticleLink);
    			
    			share.putExtra("EXTRA_URL", post.getURL() );
    	
    			share.setType("text/plain");
    			act.startActivity(Intent.createChooser(share, "Share via"));
    		}
    		
    		
    		
		}
		
		
		/**
		 * Saves the image to Pictures first and shares it as a file URI; if saving fails, nothing
		 * is shared and the title and URL arguments are not used. The limited sharing branch
		 * filters targets the same way sharePostTitleUrl does, but sends only the image stream,
		 * with no text.
		 */
		public static void shareFeatureImage(Activity activity, String urlImage, String articleTitle, String articleUrl ) 
		{
			
			String filename = saveToGallery(activity, urlImage);
	    	if(filename!=null) {
	    	
				//Create a new Intent to send messages
	    		
		        Intent share = new Intent();
		        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);    	        
		        // Rebuilds the path saveToGallery wrote to, from the same directory and the
		        // returned file name.
		        File file = new File(path, filename);                
		        
		        Uri myUri = Uri.fromFile(file);		        
		        
	    		if ( BaseApplication.getInstance().getResources().getBoolean(R.bool.limited_sharing)  )
	    		{
	                activity.getResources();
	                
	                share.setAction(Intent.ACTION_SEND);
	                share.putExtra(Intent.EXTRA_STREAM, myUri);
	                share.setType("image/*");
	                
	                PackageManager pm = activity.getPackageManager();
	                Intent sendIntent = new Intent(Intent.ACTION_SEND);        
	                sendIntent.setType("text/plain");

	                Intent openInChooser = Intent.createChooser(share, "Share Via" );

	                List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
	                List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();        
	                
			        for (int i = 0; i < resInfo.size(); i++) {
			            // Extract the label, append it, and repackage it in a LabeledIntent
			            ResolveInfo ri = resInfo.get(i);
			            String packageName = ri.activityInfo.packageName;
			            if(packageName.contains("android.email")) {
			                share.setPackage(packageName);
			            } else if(packageName.contains("twitter") || packageName.contains("tweetcaster") || packageName.contains("twidroid") || packageName.contains("facebook") || packageName.contains("whatsapp") || packageName.contains("android.gm")) {
			                Intent intent = new Intent();
			                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
			                intent.setAction(Intent.ACTION_SEND);
			            
			                intent.putExtra(Intent.EXTRA_STREAM, myUri );                        
			                intent.setType("image/*");                        
			                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
			            }
			        }
			        
	                LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);
	                openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
	                activity.startActivity(openInChooser);                
	    		}
	    		else
	    		{
			    	share.setAction(Intent.ACTION_SEND);
			    	share.putExtra(Intent.EXTRA_STREAM, myUri);
			    	
			    	// the image to share is passed as a URI in the intent extras
			    	share.setType("image/*");
			    	
			    	activity.startActivity(Intent.createChooser(share, "Share via"));
	    		}
	    	}
		}
		
	}
	
	/**
	 * True for the large and xlarge screen size classes; normal and small screens give false.
	 */
	public static boolean isTablet(Context context) 
	{
	    boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	    boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
	    return (xlarge || large);
	}
	
	
}
