// Stand-in for the MoPub SDK's native ad positioning: records the repeat interval asked for;
// the stand-in adapter places no ads, so it is never used to place one.
package com.mopub.nativeads;

public class MoPubNativeAdPositioning {

	private final int repeatInterval;

	private MoPubNativeAdPositioning(int repeatInterval) {
		this.repeatInterval = repeatInterval;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {

		private int repeatInterval;

		private Builder() {
		}

		public Builder enableRepeatingPositions(int interval) {
			repeatInterval = interval;
			return this;
		}

		public MoPubNativeAdPositioning build() {
			return new MoPubNativeAdPositioning(repeatInterval);
		}
	}
}
