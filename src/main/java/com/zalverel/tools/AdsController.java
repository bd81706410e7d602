/*
 * Shows full-screen interstitial ads from MoPub, Google DFP or AdMob, depending on the
 * "advertising_platform" setting. State is static and shared across activities: the opportunity
 * counter and one interstitial object per network. showInterstitial is the entry point: it checks
 * the counter against the configured interval, then starts a load. Each network's load callback
 * shows the ad as soon as it arrives, so the ad appears asynchronously after the call returns.
 */
package com.zalverel.tools;

import android.app.Activity;
import android.content.SharedPreferences;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class AdsController{

    /**
     * Counts interstitial opportunities for the whole process; showInterstitial shows an ad when the
     * count is a multiple of the interval.
     */
    public static int interstitialCounter = 0;
    /**
     * The AdMob instance is built once and reused. Its unit id is read only at creation, so later
     * changes to the setting do not reach it.
     */
    public static InterstitialAd interstitialAdInstance = null;
    public static MoPubInterstitial gMopubInter = null;
    public static com.google.android.gms.ads.InterstitialAd gGdfpInter = null;
    
    /**
     * Lazily creates the shared AdMob interstitial with the application context. Its listener
     * shows the ad whenever a load completes, and ignores any exception from show().
     */
    public static InterstitialAd getInterstitialAdInstance(Activity pActivity) {
    	if (interstitialAdInstance == null) {
    		String interstitialAdUnitID = "";
        	
               SharedPreferences settingsPreference = Utils.SettingsUtils.getSettingsPreference(pActivity);
               
               interstitialAdUnitID = settingsPreference.getString(
                               "android_interstitial_unit_id", "");
        	
               InterstitialAd interstitialAd = new InterstitialAd(pActivity.getApplicationContext());
               interstitialAd.setAdUnitId(interstitialAdUnitID);
               interstitialAdInstance = interstitialAd;
               
               interstitialAdInstance.setAdListener(new AdListener() {
                               @Override
                               public void onAdLoaded() {
                                       try {
                                               interstitialAdInstance.show();
                                        } catch (Exception ex) {
                                        }
                               }
               });
        }
    	return interstitialAdInstance;
    }	
    
    /**
     * Passing pCount false checks without advancing the counter. For example, with counter 0 and
     * interval 3, 0 % 3 == 0, so an uncounted call before any counted one still shows an ad.
     */
    public static void showInterstitial(final Activity pActivity, boolean pCount){
    	if(pCount){
    		interstitialCounter++;
    	}
    	
       	SharedPreferences settingsPref = Utils.SettingsUtils.getSettingsPreference( pActivity );
       	String platform = settingsPref.getString("advertising_platform", "");

       	// Any other value, including the empty default, skips ads entirely.
       	if( platform.equals("mopub") || platform.equals("gdfp") || platform.equals("admob")) {
           	String interstitialAdUnitID = settingsPref.getString("android_interstitial_unit_id", "");
           	// An interval of 0 (the default) or an empty unit id turns interstitials off; this
           	// also keeps % interstitialInterval from dividing by zero. With interval 3, counts 3, 6, 9 show an
           	// ad.
           	int interstitialInterval = settingsPref.getInt("android_interstitial_interval", 0);
           	if( interstitialAdUnitID.length() > 0 && interstitialInterval > 0 ) 
           	{   
              	if(interstitialCounter % interstitialInterval == 0){
                	if( platform.equals("mopub") ) {
                		// The previous MoPub interstitial is destroyed before a new one replaces
                		// it in the shared field.
                		if(gMopubInter != null){
                			gMopubInter.destroy();
                		}

                		gMopubInter = new MoPubInterstitial( pActivity, interstitialAdUnitID);
                		gMopubInter.load();
                		gMopubInter.setInterstitialAdListener( new MoPubInterstitial.InterstitialAdListener(){
							@Override
							public void onInterstitialShown(MoPubInterstitial arg0) {
							}
							
							@Override
							public void onInterstitialLoaded(MoPubInterstitial arg0) {
								// Shows only if MoPub reports the ad ready; the failure, dismiss
								// and click callbacks do nothing.
								if(gMopubInter.isReady()){
				                    gMopubInter.show();
								}
							}
							
							@Override
							public void onInterstitialFailed(MoPubInterstitial arg0,
									MoPubErrorCode arg1) {
								
							}
							
							@Override
							public void onInterstitialDismissed(MoPubInterstitial arg0) {
								
							}
							
							@Override
							public void onInterstitialClicked(MoPubInterstitial arg0) {
								
							}
                		});
                	}
               		else if( platform.equals("admob") ) {
                        // Reuses the shared AdMob instance; its listener from
                        // getInterstitialAdInstance shows the ad when this load finishes.
                        getInterstitialAdInstance(pActivity).loadAd(new AdRequest.Builder().build());
                	}
               		else {
                        AdRequest adRequest = new AdRequest.Builder().build();
                        
                        // DFP gets a fresh instance on every shown opportunity, and the listener
                        // is attached before loadAd so the load callback can show it.
                        gGdfpInter = new com.google.android.gms.ads.InterstitialAd(pActivity.getApplicationContext());
                        gGdfpInter.setAdUnitId(interstitialAdUnitID);
                        gGdfpInter.setAdListener(new com.google.android.gms.ads.AdListener() {
                            @Override
                            public void onAdLoaded() {
                                    try {
                                            gGdfpInter.show();
                                     } catch (Exception ex) {
                                     }
                            }
                    	});
                        gGdfpInter.loadAd(adRequest);
                	}

              		
              	}
           }        	
       	}

    }
}
