// Stand-in for the MoPub SDK's MoPubErrorCode: the reason the stand-in ads give for failing.
package com.mopub.mobileads;

public enum MoPubErrorCode {
	NO_FILL
}
