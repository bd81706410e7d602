// Stand-in for the Google Mobile Ads SDK's PublisherAdView: an empty view that serves no ad.
// loadAd reports onAdFailedToLoad later on the main looper; sizes and unit id do nothing.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {

	private static final int NO_FILL = 3;

	private AdListener listener;

	public PublisherAdView(Context context) {
		super(context);
	}

	public void setAdSizes(AdSize... adSizes) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		listener = adListener;
	}

	public void loadAd(PublisherAdRequest request) {
		final AdListener l = listener;
		if (l != null) {
			new Handler(Looper.getMainLooper()).post(() -> l.onAdFailedToLoad(NO_FILL));
		}
	}
}
