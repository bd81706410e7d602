/*
 * Application subclass that publishes itself through a static getter, loads stored subscription
 * credentials, registers the device, sets up the shared image loader once and drives an
 * event-tracking session. onCreate runs these steps in order, and activityPaused and
 * activityResumed then stop and restart the tracker session around each activity.
 */
package com.zalverel.application;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.zalverel.push.Device;
import com.zalverel.tools.EventsTracker;
import com.zalverel.tools.MySharedPreferences;
import com.obtetec.android.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;

public class BaseApplication extends Application {
    /**
     * Null until onCreate runs, so getInstance returns null before the platform creates the
     * application.
     */
    private static BaseApplication app_instance = null;

    public String subscriptionUsername;
    public String subscriptionPassword;

    public static BaseApplication getInstance() {
        return app_instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other step so that code reached later in onCreate which calls
        // getInstance already gets this object.
        app_instance = this;

        //load stored subscription credentials
        MySharedPreferences preferences = new MySharedPreferences(getApplicationContext());
        subscriptionUsername = preferences.getSubscriptionUsername();
        subscriptionPassword = preferences.getSubscriptionPassword();
        // Registration, image loader setup and cache clearing share one try. If register throws,
        // the other two are skipped, while the session below still starts.
        try {

            Device.getInstance().register();
            initImageLoader(getApplicationContext());
            ImageLoader.getInstance().clearMemoryCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventsTracker.getTracker().startSession();
    }

    public static void initImageLoader(Context context) {
        // Later calls do nothing once the loader is set up, so the first configuration stays in
        // force.
        if(!ImageLoader.getInstance().isInited()) {
            // The disk cache lives in a "zalverel" folder on external storage and has no size
            // limit.
            File mediaDir = new File(Environment.getExternalStorageDirectory(), "zalverel");

            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .diskCache(new UnlimitedDiscCache(mediaDir))
                    .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                    .imageDownloader(new BaseImageDownloader(context))
                    .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                    .writeDebugLogs()
                    .build();

            ImageLoader.getInstance().init(config);
        }
    }

    public String getApiKey(){
        return getString(R.string.zalverel_api_key);
    }

    public String getSenderId(){
        return getString(R.string.gcm_sender_id);
    }

    /**
     * Each pause stops the tracker session and each resume starts it again; onCreate starts the
     * first one.
     */
    public static void activityPaused() {
        Log.d("BaseApplication", "activityPaused");
        EventsTracker.getTracker().stopSession();
    }

    public static void activityResumed() {
        Log.d("BaseApplication", "activityResumed");
        EventsTracker.getTracker().startSession();
    }
}
