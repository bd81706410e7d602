/*
 * Startup screen that decides whether the app may run, asks for subscription credentials when
 * required, preloads settings, the left menu and homepage posts, then hands off to
 * HomepageActivity. onCreate either shows the login dialog or starts the LoadingData task, and a
 * successful login starts that same task. LoadingData first checks a remote switch over HTTP, then
 * fills the static cat_pages_menu and nothing_to_display fields. Its onPostExecute either shows a
 * blocking disabled dialog or opens the homepage through loadGoodHomepage, which passes along
 * push-notification extras.
 */
package com.zalverel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.crashlytics.android.Crashlytics;
import com.zalverel.application.BaseApplication;
import com.zalverel.object.CategoryPage;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.tools.Utils;
import com.obtetec.android.R;

import java.net.HttpURLConnection;
import java.net.URL;

public class SplashScreenActivity extends BaseFragmentActivity {
	
	public Activity activity;
	public ProgressBar progress;
	private boolean isFirstLaunched = true;
	/**
	 * Marks that one LoadingData pass has completed; with subscriptions enabled the first
	 * completed pass starts a second one, and only a pass that finds this true opens the homepage.
	 */
	private boolean firstDone = false;
	/**
	 * Static so other screens can read it; LoadingData sets it true when the left-menu fetch
	 * returns null and false when it returns a menu.
	 */
	public static boolean nothing_to_display = false;
	/**
	 * Written in doInBackground on the worker thread and read in onPostExecute on the UI thread;
	 * AsyncTask runs those two calls in that order.
	 */
	private boolean killed=false;
	
	/**
	 * Filled by LoadingData with the left-menu result, then replaced by the homepage-posts result
	 * when that is non-null; it stays null when the menu fetch fails.
	 */
	public static CategoryPage cat_pages_menu;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);
		setContentView(R.layout.splashscreen);
		activity = this;
		progress = (ProgressBar)findViewById(R.id.splash_progress);
		
		// When the login dialog is shown, loading waits until a successful login starts
		// LoadingData from the dialog; otherwise loading starts at once.
		if( !showSubscriptionsLogin() )
		{
			new LoadingData().execute();
		}

		
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		isFirstLaunched = false;
	}
	
	private class LoadingData extends AsyncTask<Void, Void, Void> {
		public LoadingData(){}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The check runs here, off the UI thread; when it reports the switch, no settings or
			// content are loaded and onPostExecute shows the blocking dialog instead.
			if(killFileExists()){
				
				killed = true;
			}
			else{
				
				// When the cache check returns true, settings are fetched on a separate thread
				// that this task does not wait for; otherwise they are fetched inline, before the
				// menu load below. In both cases the timer is refreshed only after getSettings
				// returns.
				if (Utils.CacheUtils.isCacheAliveCall("settings_update_time", -1.0F)) {
					
					Thread th = new Thread() {
						public void run() {
							CommonFunctions.getSettings(activity);
							Utils.CacheUtils.refreshCacheTimer("settings_update_time");
						}
					};
					th.start();
				} else {
					CommonFunctions.getSettings(activity);
					Utils.CacheUtils.refreshCacheTimer("settings_update_time");
				}
				
				CategoryPage m_cat_pages_menu = CommonFunctions
						.getAllForLeftMenu(getApplicationContext());
	
					if (m_cat_pages_menu != null) {
						nothing_to_display = false;
						cat_pages_menu = m_cat_pages_menu;
	
						// Homepage posts are fetched into the menu object just stored; a null
						// result keeps the menu-only object rather than clearing it.
						m_cat_pages_menu = CommonFunctions.getPostsForHomepage(
								getApplicationContext(), cat_pages_menu, null);
						if (m_cat_pages_menu != null) {
							cat_pages_menu = m_cat_pages_menu;
						} else {
							Log.e("posts", "nothing in posts");
						}
					} else {
						Log.e("mnu", "nothing in menu");
						nothing_to_display = true;
					}
				
			}
			

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The dialog cannot be cancelled and has only the contact button, so in this case the
			// splash never goes on to the homepage.
			if(killed){
				progress.setVisibility(ProgressBar.GONE);  
				
				String app_name=BaseApplication.getInstance().getResources().getString(R.string.app_name);
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("Alert!")
						.setMessage(app_name + " has been disabled, please contact us for more information or support.")
					   .setCancelable(false)
					   .setNegativeButton("Contact Us", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
									String email = BaseApplication.getInstance().getResources().getString(R.string.email);

									Intent mailIntent = new Intent(android.content.Intent.ACTION_VIEW);
									// A mailto URI with empty subject and body, opened through
									// ACTION_VIEW so the user's mail app handles it.
									Uri data = Uri.parse("mailto:"+email+"?subject=&body=");
									mailIntent.setData(data);
									startActivity(mailIntent);
					           }
					       });
				AlertDialog alert = builder.create();
				alert.show();
			}else{
				// With subscriptions on, the first completed pass runs the whole task again
				// (switch check, settings, menu, posts) before the second pass opens the homepage.
				// With subscriptions off, the first pass opens it directly. Example: subscriptions
				// on, pass 1 sees firstDone false and starts pass 2; pass 2 sees true and opens
				// the homepage.
				if(firstDone==false && getApplicationContext().getResources().getBoolean( R.bool.subscriptions ) )
				{
					new LoadingData().execute();
				}
				else
				{
					loadGoodHomepage();
				}
				firstDone =  true;
			}
			
		}				
	}
	
	/**
	 * Forwards the post id and URL only when the launching intent carries the push flag, then
	 * finishes so that Back does not return to the splash.
	 */
	public void loadGoodHomepage()
	{
		Intent homepage = new Intent(getApplicationContext(), HomepageActivity.class);
		homepage.putExtra(HomepageActivity.EXTRA_IS_FROM_MENU, false);
		if (getIntent().hasExtra(HomepageActivity.EXTRA_IS_FROM_PUSH)) {
			if (getIntent().hasExtra(HomepageActivity.EXTRA_POST_ID)) {
				homepage.putExtra(HomepageActivity.EXTRA_POST_ID,
						getIntent().getIntExtra(HomepageActivity.EXTRA_POST_ID, 0));
			}
			if (getIntent().hasExtra(HomepageActivity.EXTRA_URL)) {
				homepage.putExtra(HomepageActivity.EXTRA_URL,
						getIntent().getStringExtra(HomepageActivity.EXTRA_URL));
			}
			homepage.putExtra(HomepageActivity.EXTRA_IS_FROM_PUSH, true);
		}
		startActivity(homepage);
		finish();
	}
	
	
/**
 * True only when subscriptions are enabled in resources and either the stored username or the
 * stored password is null; an empty stored string counts as present.
 */
private boolean needsSubscriptionsLoginDialog()
{
	boolean subscriptions_enable = getApplicationContext().getResources().getBoolean( R.bool.subscriptions );
	
	MySharedPreferences mSharedPrefs = new MySharedPreferences(
			getApplicationContext());
	if ( subscriptions_enable && (mSharedPrefs.getSubscriptionUsername() == null || mSharedPrefs.getSubscriptionPassword() == null)  )
	{
		return true;
	}
	else
	{
		return false;
	}
	
}
	
/**
 * Shows the login dialog when needed and returns true so the caller holds back loading; otherwise
 * it returns false and shows nothing.
 */
public boolean showSubscriptionsLogin() 
{
	boolean subscriptions_enable = getApplicationContext().getResources().getBoolean( R.bool.subscriptions );
	
	MySharedPreferences mSharedPrefs = new MySharedPreferences(
			getApplicationContext());
	
	if(needsSubscriptionsLoginDialog())
	{
		AlertDialog.Builder dialog_login = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		final View alertDialogView = inflater.inflate(R.layout.dialog_login, null);
		final EditText txt_username = (EditText) alertDialogView.findViewById(R.id.login_username);
		final EditText txt_password = (EditText) alertDialogView.findViewById(R.id.login_password);
		final Button btn_about = (Button) alertDialogView.findViewById(R.id.btn_about);
		final Button btn_forgot = (Button) alertDialogView.findViewById(R.id.btn_forgetpassword);
		
		txt_username.setText(mSharedPrefs.getSubscriptionUsername());
		txt_password.setText(mSharedPrefs.getSubscriptionPassword());
		
		View.OnClickListener clickListener = new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	if(v==btn_about)
		    	{
		    		 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.url_customer_about)));
		    		 startActivity(browserIntent);
		    	}
		    	else if (v==btn_forgot)
		    	{
		    		 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.url_forget_password)));
		    		 startActivity(browserIntent);
		    	}
		    }
		};
		
		btn_about.setOnClickListener(clickListener);
		btn_forgot.setOnClickListener(clickListener);
		
		dialog_login.setView(alertDialogView);
		dialog_login.setTitle("Login");
		// The empty listener only creates the positive button. Its real handler is attached in
		// onShow below, because a listener set through the builder lets the dialog dismiss itself
		// on every click, even after a failed login.
		dialog_login.setPositiveButton("Login", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
			});
		final AlertDialog dialog = dialog_login.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

		    @Override
		    public void onShow(DialogInterface d) {

		        // getButton returns the button only once the dialog is shown, which is why the
		        // handler is attached in OnShowListener.
		        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		        b.setOnClickListener(new View.OnClickListener() {

		            @Override
		            public void onClick(View view) {
		                dialog.setTitle("Loading...");
		                subscriptionLogin(dialog);
		            }

					private void subscriptionLogin(
							final AlertDialog dialog) {
						// Both fields are read on the UI thread before the task starts, so the
						// worker thread never touches the views.
						final String username = txt_username.getText().toString();
						final String password = txt_password.getText().toString();
						final AlertDialog finalDialog=dialog;
						final Button loginButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
						// No second press until this login has answered.
						loginButton.setEnabled(false);
						new AsyncTask<Void, Void, Void>() {
							
							@Override
							protected Void doInBackground(
									Void... params) {
								
								try
								{
									
									Log.i("subscriptions", "start");
									
										runOnUiThread(new Runnable() { 
											public void run() {
												finalDialog.setTitle("Loading...");
												loginButton.setText("Loading...");
											}
										});
									
									// This blocking call runs on the AsyncTask worker thread; the
									// UI changes for each outcome are posted back with
									// runOnUiThread.
									if(CommonFunctions.subscriptionLogin(username, password))
									{
										Log.d("subscriptions","Login OK");
										
										runOnUiThread(new Runnable() { 
											public void run() {
												finalDialog.dismiss();
												// On success the dialog closes and the data load
												// that onCreate skipped starts.
												new LoadingData().execute();
											}
										});
									
									}
									else
									{
										Log.e("subscriptions","Login ERROR");
										
										runOnUiThread(new Runnable() { 
											public void run() {
												// On failure the dialog stays open and the button is
												// enabled again for another try.
												finalDialog.setTitle("Error, try again");
												loginButton.setText("Login");	
												loginButton.setEnabled(true);
											}
										});
									}
								}
								catch(Exception e)
								{
									Log.e("subscriptionLogin","e: "+e);
									
									
								}
							
								return null;
							};
						}.execute(null, null, null);


					}

		        });


		    }
		});
		
		// Back or cancel shows the dialog again while needsSubscriptionsLoginDialog still returns
		// true, so content cannot be reached without stored credentials.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface d) {
				
				if ( needsSubscriptionsLoginDialog() )
				{
					dialog.show();
				}
				
			}
		});
		dialog.show();

		
		return true;
		

	}
	else
	{
		return false;
	}
	
	
}




	// Remote switch: the app is disabled when this package's kill file answers 200
	public boolean killFileExists()
	{ 
		boolean result=false;

		String URLName ="appvendor.example/kill/"+getPackageName();
	    try
	    {
	        // setFollowRedirects is static and applies to every HttpURLConnection in the process;
	        // with it off, a redirect answer is not 200 and does not count.
	        HttpURLConnection.setFollowRedirects(false);
	        HttpURLConnection con =  (HttpURLConnection) new URL(URLName).openConnection();
	        // A HEAD request asks only for the status line and headers, not the body.
	        con.setRequestMethod("HEAD");
	        if(con.getResponseCode() == HttpURLConnection.HTTP_OK)
	        {
	            result=true;
	        }
	    }
	    catch (Exception e)
	    {

	    }
	    // Any exception leaves the result false, so an unreachable server lets the app run
	    // normally.
	    return result;
	}
	

	
}
