/*
 * Sends Google Analytics hits through one process-wide instance returned by getTracker(). The
 * constructor takes the application context from BaseApplication and the tracking id from the
 * google_analytics_id string resource. The track* helpers map app actions onto trackEvent's
 * category, action and label.
 */
package com.zalverel.tools;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.zalverel.application.BaseApplication;
import com.zalverel.object.Post;
import com.obtetec.android.R;

public class EventsTracker{

	/**
	 * Created when the class loads, so BaseApplication.getInstance() must already return an
	 * instance by the first use of this class.
	 */
	private static EventsTracker globalTracker = new EventsTracker();
	
	//Zalverel global parameters
	private String ga_id = null;
	private Tracker tracker = null;
	private EasyTracker easyTracker = null;
	
	//Customer custom zalverel app information
	private Context context = null;
	private Resources resources = null;
	
	public EventsTracker() {
		context = BaseApplication.getInstance().getApplicationContext();
		resources = context.getResources();
		setAnalyticsId(getDefaultZalverelAnalyticsId());
	}
	
	public static EventsTracker getTracker() {
		if (globalTracker == null)
			globalTracker = new EventsTracker();
		return globalTracker;
	}
	
	/**
	 * Each app resource file contains a Google Analytics tracking ID (google_analytics_id).
	 * 
	 * @return build specific Google Analytics tracker ID.
	 */
	private String getDefaultZalverelAnalyticsId() {
		return context.getResources().getString(R.string.google_analytics_id);
	}
	
	
	/**
	 * Replaces the tracker, so all later hits go to the new id.
	 */
	public void setAnalyticsId(String ga_id){
		this.ga_id = ga_id;
		tracker = GoogleAnalytics.getInstance(context).getTracker(ga_id);
		easyTracker = EasyTracker.getInstance(context);
	}
	
	public void startSession(){
		// "&sc" is the Analytics session-control parameter; set on the tracker, it applies to the
		// hits sent after it.
		tracker.set("&sc", "start");
	}
	
	public void stopSession(){
		tracker.set("&sc", "end");
	}
	/**
	 * Sends an event to Google Analytics.
	 */
	public void trackEvent(String category, String action, String label){		
		// The event value is left null; the log line omits the label.
		tracker.send(MapBuilder.createEvent(category, action, label, null).build());
		Log.d("events_tracker", category + " (" + action + ")");
	}
	
	/**
	 * Sets the screen name ("&cd") to the post URL and sends an app view, then an article event
	 * labelled with the same URL. The screen name stays set on the tracker for later hits.
	 */
	public void trackPostOpen(Post post, String action){
		
		// Set the screen name
		tracker.set("&cd", post.url);
		tracker.send(MapBuilder.createAppView().build());
		
		trackEvent("article", action, post.url);
		Log.d("events_tracker", "article: " + post.url);
	}
	
	public void trackDownloadAllPosts(){
		trackEvent("list_all", "all articles","");
	}
	
	public void trackSearch(String search) {
		trackEvent("search", search,"");
	}

	public void trackFavorite(String action, String identifier){
		trackEvent("favorite", action, identifier);
	}
	
	public void trackShare(String type, String post){
		trackEvent("sharing", type, post);
	}
	
	
	
}
