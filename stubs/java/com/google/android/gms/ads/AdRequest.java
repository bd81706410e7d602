// Stand-in for the Google Mobile Ads SDK's AdRequest: an empty request; test devices are accepted
// and ignored, since the stand-in ads never load anything.
package com.google.android.gms.ads;

public final class AdRequest {

	public static final String DEVICE_ID_EMULATOR = "stand-in-emulator";

	private AdRequest() {
	}

	public static final class Builder {

		public Builder() {
		}

		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
