// Stand-in for the MoPub SDK's native ad renderer: holds the ViewBinder; it never renders,
// since the stand-in serves no native ads.
package com.mopub.nativeads;

public class MoPubNativeAdRenderer {

	private final ViewBinder viewBinder;

	public MoPubNativeAdRenderer(ViewBinder viewBinder) {
		this.viewBinder = viewBinder;
	}
}
