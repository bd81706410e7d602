// Stand-in for the Crashlytics crash-reporting SDK: no crash reporting service can be had here, so
// start() does nothing.
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

	private Crashlytics() {
	}

	public static void start(Context context) {
	}
}
