// Stand-in for the Google Mobile Ads SDK's AdListener: the callbacks an ad reports to.
// Both callbacks do nothing unless the app overrides them.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
